package com.draronex.diagnostic.fwcom.print.image;

import android.content.Context;
import android.view.View;

/**
 * Captures a view (the whole scrollable content, or what is on screen) as a bitmap.
 */
public class Screenshot {
    private final Context context;
    private final View target;
    private final boolean fullScreenShot;
    private final ScreenshotListener listener;

    private Screenshot(Builder builder) {
        this.context = builder.context;
        this.target = builder.target;
        this.fullScreenShot = builder.fullScreenShot;
        this.listener = builder.listener;
    }

    public void start() {
        throw new UnsupportedOperationException();
    }

    public static class Builder {
        private final Context context;
        private View target;
        private boolean fullScreenShot;
        private ScreenshotListener listener;

        public Builder(Context context) {
            this.context = context;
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
