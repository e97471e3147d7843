/*
 * Turns Android binding callbacks into IResServiceConnectorNotify calls. On connection it wraps
 * the binder as IResServer, links a death recipient and passes the server on; binder death, the
 * system disconnect callback and a dead binding all go through onServiceDisconnected, where a flag
 * lets only the first report per connection through.
 */
package com.draronex.sharedres_core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 描述：指定服务连接器
 */
public class ServiceConnector implements ServiceConnection {

    private final static String TAG = "ServiceConnector";

    private IResServiceConnectorNotify connectorNotify;

    /**
     * True while no connection is live; it starts true so a disconnect before any connection is
     * ignored.
     */
    private volatile boolean disconnectCalled;

    public ServiceConnector(IResServiceConnectorNotify notify){
        connectorNotify = notify;
        disconnectCalled = true;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        IResServer svc = IResServer.Stub.asInterface(iBinder);

        try {

            disconnectCalled = false;
            ServiceDeathRecipient deathRecipient = new ServiceDeathRecipient(svc, componentName, this);
            // If the binder is already dead this throws RemoteException, which is printed, and the
            // listener hears of no connection.
            svc.asBinder().linkToDeath(deathRecipient, 0);

            if (connectorNotify != null){
                connectorNotify.onResServiceConnected(svc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ServiceDeathRecipient implements IBinder.DeathRecipient {
        private IResServer svc;
        private ComponentName serviceComponentName;
        private ServiceConnector connector;

        public ServiceDeathRecipient(IResServer svc, ComponentName serviceComponentName, ServiceConnector connector) {
            this.svc = svc;
            this.serviceComponentName = serviceComponentName;
            this.connector = connector;
        }

        @Override
        public void binderDied() {

            Log.i(TAG, "a service is death.");
            // The disconnect then passes the same guard as the system callback.
            svc.asBinder().unlinkToDeath(this, 0);
            connector.onServiceDisconnected(serviceComponentName);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        try {

            // Binder death and the system callback can both report one loss; only the first
            // passes.
            if (disconnectCalled){
                return;
            }

            disconnectCalled = true;

            if(connectorNotify != null){
                connectorNotify.onResServiceDisconnected(componentName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBindingDied(ComponentName name) {
        // The death is reported even when the disconnect was already reported.
        onServiceDisconnected(name);
        if(connectorNotify != null){
            connectorNotify.onResServiceDeath(name);
        }
    }

    @Override
    public void onNullBinding(ComponentName name) {
       Log.i(TAG, "onNullBinding:" +name.getClassName());
    }
}
