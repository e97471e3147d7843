/*
 * Adds server events to the connection callbacks; ResApplicant both implements it and passes its
 * events on.
 */
package com.draronex.sharedres_core;

import android.os.RemoteException;

public interface IResApplicantEventHandler extends IResServiceConnectorNotify{

    void onResServerEvent(String eventFrom, int type, int event, String extra) throws RemoteException;
}
