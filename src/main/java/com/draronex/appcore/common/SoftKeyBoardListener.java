package com.draronex.appcore.common;

/**
 * Watches an activity's window for the soft keyboard showing and hiding.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
