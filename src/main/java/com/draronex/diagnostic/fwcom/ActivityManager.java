/*
 * Tracks the application's activities through weak references, so the registry never holds an
 * activity alive by itself. addActivity and removeActivity keep a list in creation order,
 * setCurrentActivity records the resumed one apart from it, and getTopActivity reads the list from
 * its newest end. Every public method locks the singleton, so the pruning of cleared references in
 * indexOf never runs alongside a read.
 */
package com.draronex.diagnostic.fwcom;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's live activities in creation order, plus the one resumed last.
 */
public final class ActivityManager {
    private static final String TAG = "ActivityManager";
    private static final ActivityManager INSTANCE = new ActivityManager();

    /**
     * Entries whose activity has been collected stay here until indexOf drops them; the readers
     * skip them.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> currentActivity;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Activities are compared by identity, so adding the same activity twice registers it
        // once.
        if (activity != null && indexOf(activity) < 0) {
            activities.add(new WeakReference<>(activity));
        }
    }

    /**
     * Also forgets it as the current activity.
     */
    public synchronized void removeActivity(Activity activity) {
        int index = indexOf(activity);
        if (index >= 0) {
            activities.remove(index);
        }
        // Clearing here keeps getCurrentActivity from returning an activity that has been removed
        // but not yet collected.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * The live activity created last, or null.
     */
    public synchronized Activity getTopActivity() {
        // Walks from the end because entries are added in creation order; for [A, cleared, B] it
        // returns B, and for [A, cleared] it returns A.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Logs the live activities, oldest first.
     */
    public synchronized void showActivities() {
        StringBuilder builder = new StringBuilder("activities:");
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null) {
                builder.append("\n  ").append(activity.getClass().getSimpleName()).append(", ").append(activity);
            }
        }
        Activity current = getCurrentActivity();
        builder.append("\ncurrent: ").append(current == null ? "null" : current.getClass().getSimpleName());
        Log.d(TAG, builder.toString());
    }

    private int indexOf(Activity activity) {
        // Scanning backwards lets a cleared entry be removed at i without shifting the entries
        // still to be visited. This shrinks the list, so it relies on its callers holding the
        // lock, as all of them do.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null) {
                activities.remove(i);
            } else if (item == activity) {
                return i;
            }
        }
        return -1;
    }
}
