/*
 * Plays a frame-by-frame animation by swapping the activity window's background. onStart posts
 * frame 0 to the scheduler handler after 200 ms. handleMessage then relays each index to a
 * SplashHandler, which draws the frame, advances frameIndex and posts the next one, so frames
 * chain one message at a time. Wild devices play one pass at 50 ms per frame; others loop at 30 ms
 * until stopped or paused.
 */
package com.peldatix.splash;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.ScheduleMachine;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashAnimation extends ScheduleMachine {
    /**
     * Per-frame delay in ms, set from the device type in the constructor.
     */
    private int FRAME_INTERVAL = 50;
    private Activity activity;
    private DrawableProvider drawableProvider;
    private String[] frameFiles;
    private AtomicInteger frameIndex;
    private SplashHandler handler;
    private BitmapDrawable lastBitmapDrawable;
    /**
     * Gap after the very first frame; a value of 0 posts the second frame immediately.
     */
    private int firstTimeFirstFrameInterval;
    private boolean isWildDevice;
    private volatile boolean isBetweenFirstAndSecondFrame;
    private AtomicBoolean paused;

    private IPlayAnimation playAnimation;

    public SplashAnimation(Activity activity, String[] frameFiles,
                           DrawableProvider drawableProvider) {
        this.activity = activity;
        this.frameFiles = frameFiles;
        this.frameIndex = new AtomicInteger(0);
        this.drawableProvider = drawableProvider;
        this.isWildDevice = DeviceCompat.getDeviceType(activity) == DeviceCompat.DeviceType.Wild;
        if (isWildDevice) {
            FRAME_INTERVAL = 50;
        } else {
            FRAME_INTERVAL = 30;
        }
        this.firstTimeFirstFrameInterval = 0;
        this.isBetweenFirstAndSecondFrame = false;
        this.paused = new AtomicBoolean(false);
        // The handler binds to the constructing thread's Looper, so frames are drawn on that
        // thread.
        this.handler = new SplashHandler(activity, this);
    }

    public void setPlayAnimation(IPlayAnimation playAnimation) {
        this.playAnimation = playAnimation;
    }

    @Override
    protected void onStart() throws Exception {
        if (frameFiles == null || frameFiles.length == 0) {
            throw new Exception("no frame found.");
        }

        super.onStart();
        frameIndex.set(0);
        isBetweenFirstAndSecondFrame = true;
        play(200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the references to the activity, frames and provider once stopped.
        frameFiles = null;
        activity = null;
        frameIndex = null;
        drawableProvider = null;
        handler = null;
        System.gc();
    }

    /**
     * Queued frame messages are dropped while the flag is set, and no method here clears it.
     */
    public void pause() {
        paused.set(true);
    }

    public void setFirstTimeFirstFrameInterval(int firstTimeFirstFrameInterval) {
        // Negative values are ignored.
        if (firstTimeFirstFrameInterval < 0) {
            return;
        }

        this.firstTimeFirstFrameInterval = firstTimeFirstFrameInterval;
    }

    public int getFirstTimeFirstFrameInterval() {
        return this.firstTimeFirstFrameInterval;
    }

    /**
     * Later frames are drawn on the new activity's window through a handler bound to the calling
     * thread.
     */
    public void changeActivity(Activity activity) {
        this.activity = activity;
        this.handler = new SplashHandler(activity, this);
    }

    @Override
    protected void handleMessage(Message msg) {
        // arg1 holds the frame index captured when play posted the message.
        if (msg.what == 1987) {
            if (!isRunning() || paused.get()) {
                return;
            }

            playOnUiThread(msg.arg1);
        }
    }

    /**
     * A failure to post is printed and ends the frame chain.
     */
    private void play(long delay) {
        if (!isRunning()) {
            return;
        }

        try {
            Message msg = getScheduleHandler().obtainMessage(1987);
            msg.arg1 = frameIndex.get();
            if (delay == 0) {
                getScheduleHandler().sendMessage(msg);
            } else {
                getScheduleHandler().sendMessageDelayed(msg, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playOnUiThread(int frameIndex) {
        if (!isRunning() || paused.get()) {
            return;
        }

        Message msg = handler.obtainMessage(1987);
        msg.arg1 = frameIndex;
        handler.sendMessage(msg);

    }

    /**
     * With no activity, only the held bitmap is released.
     */
    private void drawFrame(int frameIndex) {
        if (activity == null) {
            closeLastFrameStream();
            return;
        }

        if (!isRunning() || paused.get()) {
            return;
        }

        BitmapDrawable nextDrawable = null;
        try {
            activity.getWindow().setBackgroundDrawable(null);
            // A provider result that is not a BitmapDrawable throws here, which leaves the window
            // background cleared.
            nextDrawable = (BitmapDrawable) drawableProvider.getDrawable(frameFiles[frameIndex]);
            if (nextDrawable != null) {
                activity.getWindow().setBackgroundDrawable(nextDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // 异常了把之前拿到的回收
            try {
                // nextDrawable is non-null here only if the failure came after loading, from
                // setBackgroundDrawable.
                if (nextDrawable != null && !nextDrawable.getBitmap().isRecycled()) {
                    nextDrawable.getBitmap().recycle();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            nextDrawable = null;
        }

        // A frame that failed to load is skipped, and the bitmap on screen is kept.
        if (nextDrawable == null) {
            return;
        }

        // 关闭前一帧输入流
        closeLastFrameStream();

        // The old bitmap was recycled only after the window switched to the new one, so the window
        // is not left drawing a recycled bitmap.
        lastBitmapDrawable = nextDrawable;
    }

    /**
     * 关闭上一帧的输入流
     */
    public void closeLastFrameStream() {
        if (lastBitmapDrawable != null) {
            try {
                if (!lastBitmapDrawable.getBitmap().isRecycled()) {
                    lastBitmapDrawable.getBitmap().recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastBitmapDrawable = null;
        }
    }

    private static class SplashHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the activity alive; once it is collected,
         * messages get the default handling.
         */
        private WeakReference weakReference;
        private SplashAnimation splashAnimation;

        private SplashHandler(Activity activity, SplashAnimation splashAnimation) {
            weakReference = new WeakReference(activity);
            this.splashAnimation = splashAnimation;
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference == null || weakReference.get() == null
                    || this.splashAnimation == null) {
                super.handleMessage(msg);
                return;
            }

            if (msg.what == 1987) {
                try {
                    if (!splashAnimation.isRunning() || splashAnimation.paused.get()) {
                        return;
                    }

                    // Fires just before the last frame is drawn, and on looping devices it fires
                    // again on every pass.
                    if (splashAnimation.playAnimation != null &&
                            msg.arg1 == splashAnimation.frameFiles.length - 1) {
                        splashAnimation.playAnimation.onPlayFinish();
                    }

                    // 动画播放
                    splashAnimation.drawFrame(msg.arg1);

                    // The callback or the drawing can stop or pause the animation, so the state is
                    // checked again before scheduling.
                    if (!splashAnimation.isRunning() || splashAnimation.paused.get()) {
                        return;
                    }

                    // 取下一帧画面索引并，进动画播放
                    splashAnimation.frameIndex.incrementAndGet();
                    // With 3 frames, drawing index 2 makes the counter 3, which wraps to 0; a Wild
                    // device stops here, and others post frame 0 again.
                    if (splashAnimation.frameIndex.get() >= splashAnimation.frameFiles.length) {
                        splashAnimation.frameIndex.set(0);
                        // 一次播放结束后 如果为 Wild 设备则只播放一次
                        if (splashAnimation.isWildDevice) {
                            return;
                        }
                    }

                    // Only the gap after the first frame of onStart uses
                    // firstTimeFirstFrameInterval; clearing the flag gives every later gap
                    // FRAME_INTERVAL.
                    if (!splashAnimation.isBetweenFirstAndSecondFrame) {
                        splashAnimation.play(splashAnimation.FRAME_INTERVAL);
                    } else {
                        splashAnimation.isBetweenFirstAndSecondFrame = false;
                        splashAnimation.play(splashAnimation.firstTimeFirstFrameInterval);
                    }
                } catch (Exception e) {
                    // Any failure stops the whole animation.
                    e.printStackTrace();
                    splashAnimation.stop();
                }
            }

            super.handleMessage(msg);
        }
    }

    public interface IPlayAnimation {
        void onPlayFinish();
    }
}
