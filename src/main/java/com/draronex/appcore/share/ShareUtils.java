package com.draronex.appcore.share;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * Sharing files with other apps (WeChat).
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static boolean isInstallApp(Context context, String packageName) {
        throw new UnsupportedOperationException();
    }

    public static void shareWechatFriend(Activity activity, File file) {
        throw new UnsupportedOperationException();
    }
}
