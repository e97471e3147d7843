package com.draronex.diagnostic.fwcom;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A machine with its own handler thread: onStart() starts the thread, messages sent through
 * getScheduleHandler() reach handleMessage() on it, and onStop() quits it. Subclasses call
 * super.onStart() before they post and super.onStop() when they stop.
 */
public abstract class ScheduleMachine extends MachineBase {
    private final String name;
    private HandlerThread scheduleThread;
    private volatile Handler scheduleHandler;

    /**
     * The schedule thread is named after the class.
     */
    public ScheduleMachine() {
        this(null);
    }

    /**
     * The schedule thread gets this name.
     */
    public ScheduleMachine(String name) {
        this.name = name;
    }

    @Override
    protected void onStart() throws Exception {
        HandlerThread thread = new HandlerThread(name != null ? name : getClass().getSimpleName());
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("schedule thread did not start.");
        }
        scheduleThread = thread;
        scheduleHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ScheduleMachine.this.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onStop() {
        Handler handler = scheduleHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        HandlerThread thread = scheduleThread;
        if (thread != null) {
            thread.quit();
        }
        scheduleThread = null;
    }

    /**
     * The handler of the schedule thread; null before the first start. After a stop it still
     * exists but its thread no longer runs messages.
     */
    public Handler getScheduleHandler() {
        return scheduleHandler;
    }

    /**
     * Runs on the schedule thread.
     */
    protected abstract void handleMessage(Message msg);
}
