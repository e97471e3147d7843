/*
 * Binder stub given to the server at registration; each server event arriving on it goes to the
 * wrapped handler, with exceptions printed instead of thrown back to the server.
 */
package com.draronex.sharedres_core;

import android.os.RemoteException;

/**
 * 描述：资源使用请求端代理
 */
public class ResApplicantProxy extends IResApplicant.Stub {

    private IResApplicantEventHandler eventHandler;

    public ResApplicantProxy(IResApplicantEventHandler handler){
        eventHandler = handler;
    }

    @Override
    public void onResServerEvent(String eventFrom, int type, int event, String extra) throws RemoteException {

        try{
            if(eventHandler != null) {
                eventHandler.onResServerEvent(eventFrom, type, event, extra);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
