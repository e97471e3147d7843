/*
 * Plain stand-in for the cocos2d-x game engine's helper (the engine is not rebuilt here): it
 * holds the current engine activity, and a task for the GL thread runs at once on the caller's.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity activity;

    static void init(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
