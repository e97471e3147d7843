package com.draronex.appcore.ui;

/** Told when the embedded UI package has been released. */
public interface IEmbededUIEventListener {

    void onEmbledUIReleased(String path);
}
