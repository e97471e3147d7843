package com.draronex.appcore.ui;

/** The UI package embedded in the app's assets: its version and its release to a directory. */
public class EmbededUIManager {

    public String getUIVserion() {
        throw new UnsupportedOperationException();
    }

    public String releaseEmbededUISync() {
        throw new UnsupportedOperationException();
    }
}
