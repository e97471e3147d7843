package com.draronex.diagnostic.fwcom.print.image;

import android.graphics.Bitmap;

public interface ScreenshotListener {
    void onSuccess(Bitmap bitmap, boolean isFullScreenShot);

    void onFail(int errorCode, String message);

    void onPreStart();
}
