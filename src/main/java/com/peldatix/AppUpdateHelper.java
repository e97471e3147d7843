/*
 * checkApp has an empty body and never invokes the callback.
 */
package com.peldatix;

import android.content.Context;

import org.apache.cordova.CallbackContext;

public final class AppUpdateHelper {
    public static void checkApp(CallbackContext cb, Context context) {
    }
}
