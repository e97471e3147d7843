/*
 * Keeps the registered applicants by id in a concurrent map and sends server events to them
 * through each applicant's callback. Registering an id again replaces the earlier entry.
 * Broadcasts reach every entry except the sender, and the shutdown notice reaches all of them.
 */
package com.draronex.sharedres_core.server;

import android.os.RemoteException;

import com.draronex.sharedres_core.Events;
import com.draronex.sharedres_core.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientContainer {

    private Map<String, ClientInfo> clients;

    protected ClientContainer() {
        clients = new ConcurrentHashMap<String, ClientInfo>();
    }

    /**
     * Because the old entry is replaced, a client that re-registers under the same id gets events
     * only on its newest callback.
     */
    public void register(String clientId, ClientInfo client) {
        if (clients.containsKey(clientId)) {
            clients.remove(clientId);
        }
        clients.put(clientId, client);
    }

    public void register(ClientInfo client) {
        register(client.getId(), client);
    }

    public void unregister(String clientId) {
        clients.remove(clientId);
    }

    public int size() {
        return clients.size();
    }

    public ClientInfo getClient(String id) {
        if (clients.containsKey(id)) {
            return clients.get(id);
        }
        return null;
    }

    /**
     * Only RemoteException is caught per client, so an unreachable applicant is logged and skipped
     * while the rest still get the event.
     */
    public void broadcastEvent(String applicantId, int resId, int event, String message)
            throws RemoteException {
        for (ClientInfo c : clients.values()) {
            if (c.getId().equals(applicantId)) {
                continue;
            }
            try {
                c.getClient().onResServerEvent(applicantId, resId, event, message);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the destroy event with a fixed system sender name and the placeholder resource. Every
     * exception is swallowed so that each client is tried.
     */
    public void whenSystemDestroy() {
        for (ClientInfo c : clients.values()) {
            try {
                c.getClient().onResServerEvent(
                        "SharedResourceSystem",
                        Resources.RESOURCE_PLACEHOLDER,
                        Events.EVENT_SERVICE_DESTROY,
                        ""
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
