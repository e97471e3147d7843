/*
 * Watches one applicant's binder and, when that remote process dies, stops watching and passes the
 * applicant's id to a death action so the server can drop it. The id, binder, action and user
 * state are fixed at construction.
 */
package com.draronex.sharedres_core.server;

import android.os.IBinder;
import android.util.Log;

import com.draronex.sharedres_core.IResApplicant;

public class ApplicantDeathRecipient implements IBinder.DeathRecipient {

    private static final String TAG = "ClientDeathRecipient";

    private String clientId;

    private IResApplicant client;

    private IApplicantDeathNotificationAction deathAction;

    private Object userState;

    public IResApplicant getClient() {
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    public IApplicantDeathNotificationAction getDeathAction() {
        return deathAction;
    }

    public Object getUserState() {
        return userState;
    }

    public ApplicantDeathRecipient(String clientId, IResApplicant client,
                                   IApplicantDeathNotificationAction action, Object userState) {
        this.client = client;
        this.clientId = clientId;
        this.deathAction = action;
        this.userState = userState;
    }

    @Override
    public void binderDied() {
        try {
            Log.i(TAG, "a shared-res client has death,will be unregistered");
            // Unlinking runs first. Any exception from it or from the action is caught and logged,
            // and if unlinking throws, the action is skipped.
            client.asBinder().unlinkToDeath(this, 0);
            // 执行客户端死亡动作
            if (deathAction != null) {
                deathAction.onApplicantDeath(clientId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, "a shared-res client is death,but unregister it failed," + ex.getMessage());
        }
    }

}
