/*
 * Serves the shared-resource protocol over binder: applicants register a callback, resources are
 * created with a concurrency limit, then locked and unlocked, and events are relayed to the other
 * applicants. Applicant records live in a ClientContainer, and resource state lives in a
 * ResourceContainer whose sync root guards each read-modify step on resources. When an applicant's
 * process dies, its death recipient calls onApplicantDeath, which runs the normal unregister path
 * and so releases the locks that applicant held. Results are integer codes, with 0 meaning
 * success.
 */
package com.draronex.sharedres_core.server;

import android.os.RemoteException;
import android.util.Log;

import com.draronex.sharedres_core.IResApplicant;
import com.draronex.sharedres_core.IResServer;

import java.util.Date;

public class ResServerImpl extends IResServer.Stub
        implements IApplicantDeathNotificationAction {

    private static final String TAG = "ResServiceImpl";

    private ClientContainer clientContainer;

    private ResourceContainer resourceContainer;

    public ClientContainer getClientContainer() {
        return clientContainer;
    }

    public ResServerImpl() {
        super();

        clientContainer = new ClientContainer();
        resourceContainer = new ResourceContainer();
    }

    @Override
    public boolean registerApplicant(String applicantId, IResApplicant applicant)
            throws RemoteException {
        ClientInfo client = new ClientInfo();
        client.setClient(applicant);
        client.setId(applicantId);
        client.setNotifyAction(null);
        client.setRegisteredTime(new Date());
        clientContainer.register(client);

        onRegistered(client);

        // 客户端死亡监听
        ApplicantDeathRecipient deathRec = new ApplicantDeathRecipient(
                applicantId, applicant, this, client.getUserState()
        );
        // A fresh death recipient is linked on each registration. If the binder is already dead,
        // linkToDeath throws RemoteException after the client record has already been stored.
        applicant.asBinder().linkToDeath(deathRec, 0);

        Log.i(TAG, "shared-res client " + applicantId + " register ok.");
        return true;
    }

    @Override
    public void unregisterApplicant(String applicantId) throws RemoteException {
        ClientInfo client = clientContainer.getClient(applicantId);
        if (client == null) {
            Log.w(TAG, "try to unregister un-traced client " + applicantId + ".");
            return;
        }
        try {
            // Locks are released before the record is removed. A failure while releasing is only
            // logged, so the record is still removed.
            onUnregister(client);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        clientContainer.unregister(applicantId);
        Log.i(TAG, "shared-res client " + applicantId + " unregister ok.");
    }

    private void onRegistered(ClientInfo client) {

    }

    private void onUnregister(ClientInfo client) {
        synchronized (resourceContainer.getSyncroot()) {
            resourceContainer.releaseApplicantResources(client.getId());
        }
    }

    @Override
    public int registerResource(String applicantId, int resId,
                                int maxConcurrentUse) throws RemoteException {

        synchronized (resourceContainer.getSyncroot()) {
            Resource res = resourceContainer.getResource(resId);
            if (res != null) {
                // Code 1 means a resource with this id already exists, whoever owns it; the
                // existing limit and owner are kept.
                return 1;
            }
            res = new Resource(resId, maxConcurrentUse, applicantId);
            resourceContainer.register(res);
            return 0;
        }
    }

    @Override
    public int unregisterResource(String applicantId, int resId) throws RemoteException {
        synchronized (resourceContainer.getSyncroot()) {
            Resource res = resourceContainer.getResource(resId);
            // Codes: 1 means no such resource, 2 means the caller is not the owner, and 3 means
            // the resource still has holders and stays registered.
            if (res == null) {
                return 1;
            }
            if (!res.getOwner().equals(applicantId)) {
                return 2;
            }
            if (!resourceContainer.unregister(resId)) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public int lockResource(String applicantId, int resId, long claimTime)
            throws RemoteException {
        synchronized (resourceContainer.getSyncroot()) {
            Resource res = resourceContainer.getResource(resId);
            if (res == null) {
                return 1;
            }
            // Code 1 means no such resource and 2 means the holder limit is reached. A caller that
            // already holds the resource only refreshes its claim time and gets 0.
            if (!res.addHolder(applicantId, claimTime)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void unlockResource(String applicantId, int resId) throws RemoteException {
        synchronized (resourceContainer.getSyncroot()) {
            Resource res = resourceContainer.getResource(resId);
            if (res == null) {
                return;
            }
            // Unlocking an absent resource, or one the caller does not hold, does nothing.
            res.removeHolder(applicantId);
        }
    }

    @Override
    public void broadcastEvent(String applicantId, int resId, int event, String message)
            throws RemoteException {
        clientContainer.broadcastEvent(applicantId, resId, event, message);
    }

    @Override
    public void onApplicantDeath(String applicantId) {

        try {
            unregisterApplicant(applicantId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "shared-res client " + applicantId + " death.");
    }

    /**
     * Clients are told first, then only resources with no holders are removed, because unregister
     * skips held ones.
     */
    public void destroy() {
        clientContainer.whenSystemDestroy();
        synchronized (resourceContainer.getSyncroot()) {
            resourceContainer.clean();
        }
    }

}
