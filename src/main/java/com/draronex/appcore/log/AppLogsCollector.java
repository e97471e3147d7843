package com.draronex.appcore.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that collects the app's logs. It is a started service (MainActivity stops it when
 * the main page goes) and cannot be bound.
 */
public class AppLogsCollector extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
