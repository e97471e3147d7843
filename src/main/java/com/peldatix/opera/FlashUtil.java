package com.peldatix.opera;

/**
 * Turns the camera's flashlight on for the page and releases the camera afterwards.
 */
public class FlashUtil {
    private static final FlashUtil INSTANCE = new FlashUtil();

    private FlashUtil() {
    }

    public static FlashUtil getInstance() {
        return INSTANCE;
    }

    public boolean openFlashlight() {
        throw new UnsupportedOperationException();
    }

    public void releaseResource() {
        throw new UnsupportedOperationException();
    }
}
