/*
 * Concrete service that builds the server implementation on create, gives it to the base class for
 * binding and announces its start with a broadcast. On destroy it notifies clients and clears
 * resources through that implementation.
 */
package com.draronex.sharedres_core.server;

import android.content.Context;
import android.content.Intent;

public class SharedResourceService extends ResAIDLService {

    private Context context;

    public SharedResourceService() {

        super();

        context = this.getBaseContext();

    }

    // 共享资源服务端实现
    private ResServerImpl serviceImpl;

    @Override
    public void onCreate() {

        super.onCreate();

        if (serviceImpl == null) {
            serviceImpl = new ResServerImpl();
            setServiceImpl(serviceImpl);
        }
        // 发送服务状态通知
        Intent intent = new Intent();
        intent.setAction("sharedres.service.start.ACTION");
        sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        serviceImpl.destroy();
        serviceImpl = null;
        super.onDestroy();
    }
}
