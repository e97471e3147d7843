package com.draronex.appcore.diagnosis;

/**
 * Counts the diagnoses run on a device that is not activated (the trial counter).
 */
public class TryoutManager {

    public void tryoutOnce(String packageId) {
        throw new UnsupportedOperationException();
    }

    public int getTryoutTimes(String packageId) {
        throw new UnsupportedOperationException();
    }

    public void resetTryoutTimes() {
        throw new UnsupportedOperationException();
    }
}
