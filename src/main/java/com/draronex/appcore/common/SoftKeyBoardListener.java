/*
 * Detects the soft keyboard from the decor view's visible display frame on every global layout
 * pass. The first pass records a baseline height. Later passes compare against it: a shrink counts
 * as show and a growth as hide.
 */
package com.draronex.appcore.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard showing and hiding: the visible part of the
 * window shrinking or growing by more than MIN_KEYBOARD_HEIGHT pixels.
 */
public class SoftKeyBoardListener {
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayout();
            }
        });
    }

    /**
     * The listener object is not kept by the caller. The layout listener registered on the decor
     * view keeps it reachable.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    private void onLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        // A visibleHeight of 0 means there is no baseline yet, so this pass only records one and
        // reports nothing.
        if (visibleHeight == 0) {
            visibleHeight = height;
            return;
        }
        // Example: with a baseline of 1800 and a frame of 1500, change is 300, which calls
        // keyBoardShow(300) and moves the baseline to 1500. A later frame of 1800 gives -300,
        // which calls keyBoardHide(300).
        int change = visibleHeight - height;
        // Changes of 200 pixels or less neither report nor move the baseline.
        if (Math.abs(change) <= MIN_KEYBOARD_HEIGHT) {
            return;
        }
        visibleHeight = height;
        if (listener == null) {
            return;
        }
        if (change > 0) {
            listener.keyBoardShow(change);
        } else {
            listener.keyBoardHide(-change);
        }
    }
}
