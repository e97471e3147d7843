package com.draronex.appcore.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that collects the app's logs. */
public class AppLogsCollector extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }
}
