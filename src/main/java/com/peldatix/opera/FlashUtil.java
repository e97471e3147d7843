package com.peldatix.opera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ContextHolder;

/**
 * Turns the camera's flashlight on for the page and releases the camera afterwards.
 */
public class FlashUtil {
    private static final String TAG = "FlashUtil";
    private static final FlashUtil INSTANCE = new FlashUtil();

    /** The camera whose torch is on, or null. */
    private String torchCameraId;

    private FlashUtil() {
    }

    public static FlashUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Turns on the torch of the first camera that has a flash; false when there is none or the
     * camera refuses.
     */
    public synchronized boolean openFlashlight() {
        CameraManager cameras = cameraManager();
        try {
            for (String id : cameras.getCameraIdList()) {
                Boolean flash = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameras.setTorchMode(id, true);
                    torchCameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.w(TAG, "flashlight failed", e);
        }
        return false;
    }

    /**
     * Turns the torch off again, if this class turned it on.
     */
    public synchronized void releaseResource() {
        if (torchCameraId == null) {
            return;
        }
        try {
            cameraManager().setTorchMode(torchCameraId, false);
        } catch (CameraAccessException | RuntimeException e) {
            Log.w(TAG, "flashlight release failed", e);
        }
        torchCameraId = null;
    }

    private static CameraManager cameraManager() {
        return (CameraManager) ContextHolder.getContext().getSystemService(Context.CAMERA_SERVICE);
    }
}
