/*
 * Callbacks from a bound shared-resource service: connected with its interface, binder death, or
 * disconnection by component name.
 */
package com.draronex.sharedres_core;

import android.content.ComponentName;

/**
 * 描述：连接外部服务回调
 */
public interface IResServiceConnectorNotify{

    void onResServiceConnected(IResServer service);

    void onResServiceDeath(ComponentName componentName);

    void onResServiceDisconnected(ComponentName componentName);
}
