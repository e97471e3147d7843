package com.draronex.diagnostic.fwcom.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.peldatix.opera.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Takes a photo with the camera app or picks one from the album; the result comes back to the
 * proxy's onActivityResult under the given request code.
 */
public class CameraManager {
    private final Activity activity;
    private final IStartActivityForResultProxy proxy;
    /** The file the camera app writes the last photo to. */
    private File captureFile;

    public CameraManager(Activity activity, IStartActivityForResultProxy proxy) {
        this.activity = activity;
        this.proxy = proxy;
    }

    /**
     * Asks the camera app for a full-size photo written to a new file of the app's pictures
     * folder.
     */
    public void capturePhoto(int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The camera app is handed a file:// address, which the default policy forbids.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        proxy.startActivityForResult(intent, requestCode);
    }

    public void openAlbum(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        proxy.startActivityForResult(intent, requestCode);
    }

    /**
     * The file:// address of the photo the camera app wrote; with addToGallery the media scanner
     * is told of it. Throws when the camera app wrote nothing.
     */
    public Uri getFileUriAfterCapture(boolean addToGallery) throws FileNotFoundException {
        if (captureFile == null || !captureFile.isFile() || captureFile.length() == 0) {
            throw new FileNotFoundException("no captured photo");
        }
        Uri uri = Uri.fromFile(captureFile);
        if (addToGallery) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return uri;
    }

    /**
     * The file path of the image the album returned in this result intent.
     */
    public String getFileUriFromAlbum(Intent intent) throws FileNotFoundException {
        String path = intent == null || intent.getData() == null ? null
                : UriUtil.handleImageOnKitKat(intent, activity);
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("no picked image");
        }
        return path;
    }
}
