/*
 * Base Android service that hands out a server implementation as its binder and can end its own
 * process once clients unbind. Subclasses supply the implementation by constructor or setter
 * before onBind runs. The client container is reached through the implementation and is null while
 * none is set. Killing the process on unbind stays off until a subclass turns it on.
 */
package com.draronex.sharedres_core.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ResAIDLService extends Service {

    private static final String TAG = "ResAIDLService";

    // 共享资源服务端接口实现
    private ResServerImpl serviceImpl;

    /**
     * 共享资源服务端实现
     */
    protected ResServerImpl getServiceImpl() {
        return serviceImpl;
    }

    protected void setServiceImpl(ResServerImpl impl) {
        this.serviceImpl = impl;
    }

    /**
     * 获取客户端容器
     */
    protected ClientContainer getClientContainer() {
        if (serviceImpl == null) {
            return null;
        }
        return serviceImpl.getClientContainer();
    }

    /**
     * 是否当服务于客户端分离后，结束服务进程
     */
    private boolean killServiceProcessAfterUnbind = false;

    protected boolean isKillServiceProcessAfterUnbind() {
        return killServiceProcessAfterUnbind;
    }

    protected void setKillServiceProcessAfterUnbind(boolean killServiceProcessAfterUnbind) {
        this.killServiceProcessAfterUnbind = killServiceProcessAfterUnbind;
    }


    protected ResAIDLService() {
        super();
    }

    protected ResAIDLService(ResServerImpl serviceImpl) {
        this();
        this.serviceImpl = serviceImpl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "a shared-res client bind service,act " + intent.getAction());
        // Returns the implementation as the binder; if none has been set yet, the client gets
        // null.
        return serviceImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);

        if (killServiceProcessAfterUnbind) {
            // Stops the service, then a background thread waits one second and kills this process,
            // so onUnbind returns its result first. The kill ends the whole process, including any
            // bindings other clients still hold.
            stopSelf();
            Thread killThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                }
            });
            killThread.start();
        }

        return result;
    }

}
