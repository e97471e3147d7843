package com.draronex.diagnostic.fwcom.print.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

/**
 * Captures a view (the whole scrollable content, or what is on screen) as a bitmap.
 */
public class Screenshot {
    public static final int ERROR_NO_TARGET = 1;
    public static final int ERROR_EMPTY_VIEW = 2;
    public static final int ERROR_OUT_OF_MEMORY = 3;

    private final View target;
    private final boolean fullScreenShot;
    private final ScreenshotListener listener;

    private Screenshot(Builder builder) {
        this.target = builder.target;
        this.fullScreenShot = builder.fullScreenShot;
        this.listener = builder.listener;
    }

    /**
     * Tells the listener onPreStart, then captures the target once its thread has drawn what is
     * pending (call it on the target's thread), and reports the bitmap or the failure.
     */
    public void start() {
        listener.onPreStart();
        if (target == null) {
            listener.onFail(ERROR_NO_TARGET, "no view to capture");
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void capture() {
        int width = target.getWidth();
        int height = target.getHeight();
        if (fullScreenShot && target instanceof WebView) {
            WebView webView = (WebView) target;
            height = Math.max(height, (int) (webView.getContentHeight() * webView.getScale()));
        }
        if (width <= 0 || height <= 0) {
            Log.w("Screenshot", "the view has no size: " + width + "x" + height);
            listener.onFail(ERROR_EMPTY_VIEW, "the view has no size");
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            listener.onFail(ERROR_OUT_OF_MEMORY, "no memory for a " + width + "x" + height + " capture");
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The whole content is drawn from its top, what is on screen at the current scroll.
        canvas.translate(fullScreenShot ? 0 : -target.getScrollX(), fullScreenShot ? 0 : -target.getScrollY());
        target.draw(canvas);
        listener.onSuccess(bitmap, fullScreenShot);
    }

    public static class Builder {
        private View target;
        private boolean fullScreenShot;
        private ScreenshotListener listener;

        /** The capture needs no context of its own: the target view has one. */
        public Builder(Context context) {
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        /**
         * True captures the whole content, false only what is on screen.
         */
        public Builder setScreenshotType(boolean fullScreenShot) {
            this.fullScreenShot = fullScreenShot;
            return this;
        }

        public Builder setScreenshotListener(ScreenshotListener listener) {
            this.listener = listener;
            return this;
        }

        public Screenshot build() {
            return new Screenshot(this);
        }
    }
}
