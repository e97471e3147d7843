package com.draronex.appcore.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.draronex.diagnostic.fwcom.AppUtils;

import java.io.File;

/**
 * Sharing files with other apps (WeChat).
 */
public final class ShareUtils {
    private static final String TAG = "ShareUtils";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** WeChat's "send to a friend" screen. */
    private static final String WECHAT_SHARE_UI = "com.tencent.mm.ui.tools.ShareImgUI";

    private ShareUtils() {
    }

    public static boolean isInstallApp(Context context, String packageName) {
        return AppUtils.isPackageExists(context, packageName);
    }

    /**
     * Opens WeChat's friend picker with the file attached.
     */
    public static void shareWechatFriend(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // WeChat is handed a file:// address, which the default policy forbids.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component skips the app chooser. If WeChat or this screen is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT_SHARE_UI));
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure goes only to the log, because the method returns nothing.
            Log.w(TAG, "WeChat cannot share " + file, e);
        }
    }
}
