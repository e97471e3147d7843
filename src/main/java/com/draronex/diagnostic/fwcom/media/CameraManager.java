package com.draronex.diagnostic.fwcom.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Takes a photo with the camera app or picks one from the album; the result comes back to the
 * proxy's onActivityResult under the given request code.
 */
public class CameraManager {
    private final Activity activity;
    private final IStartActivityForResultProxy proxy;

    public CameraManager(Activity activity, IStartActivityForResultProxy proxy) {
        this.activity = activity;
        this.proxy = proxy;
    }

    public void capturePhoto(int requestCode) {
        throw new UnsupportedOperationException();
    }

    public void openAlbum(int requestCode) {
        throw new UnsupportedOperationException();
    }

    public Uri getFileUriAfterCapture(boolean b) {
        throw new UnsupportedOperationException();
    }

    /**
     * The file path of the image the album returned in this result intent.
     */
    public String getFileUriFromAlbum(Intent intent) {
        throw new UnsupportedOperationException();
    }
}
