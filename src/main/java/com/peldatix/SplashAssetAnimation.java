/*
 * Plays a frame-by-frame animation by loading each image in the "anima" asset folder and setting
 * it as the activity window background. onStart checks that frames exist, resets the index and
 * calls play(0), which posts message 1987 carrying the current index to the ScheduleMachine's
 * schedule handler. handleMessage then reposts that index to the handler built in the constructor,
 * which draws the frame, advances the shared frameIndex and schedules the next frame. On Wild
 * devices the animation stops after one pass; on other devices it loops until stopped, and onStop
 * releases the last frame and drops every reference.
 */
package com.peldatix;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peldatix.splash.DrawableProvider;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.ScheduleMachine;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashAssetAnimation extends ScheduleMachine
{
	private static final String TAG = "Splash";
	/**
	 * Delay in milliseconds between frames; the constructor always overwrites it, choosing 50 for
	 * Wild devices and 30 for others, so 20 frames take about 600 ms per pass at 30 ms plus decode
	 * time.
	 */
	private int					FRAME_INTERVAL	= 50;
	private Activity			activity;
	private String				frameFiles[];
	/**
	 * Shared by play, which copies it into msg.arg1, and the constructor's handler, which advances
	 * and wraps it.
	 */
	private AtomicInteger		frameIndex;
	private Handler				handler;
	/**
	 * Frame currently set as the window background, kept so its callback can be detached once the
	 * next frame replaces it.
	 */
	private Drawable			lastBitmapDrawable;
	private boolean				isWildDevice;
	private DrawableProvider 	drawableProvider;

	public SplashAssetAnimation(Activity activity)
	{
		super();
		this.activity = activity;
		this.frameFiles = getFrameFiles();
		this.frameIndex = new AtomicInteger(0);
		this.drawableProvider = drawableProvider;
		
		// The device type decides both the frame interval and whether the animation loops.
		isWildDevice = DeviceCompat.getDeviceType(activity) == DeviceCompat.DeviceType.Wild;
		if (isWildDevice)
		{
			FRAME_INTERVAL = 50;
		}
		else
		{
			FRAME_INTERVAL = 30;
		}

		// A no-argument Handler binds to the Looper of the thread that runs this constructor, so
		// frames are drawn on that thread.
		this.handler = new Handler()
		{

			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1987:
					{
						try
						{
							// The machine can be stopped between posting and delivery, so each
							// step checks again before drawing or rescheduling.
							if (!isRunning())
							{
								return;
							}
							drawFrame(msg.arg1);
							if (!isRunning())
							{
								return;
							}
							frameIndex.incrementAndGet();
							// Example with 12 frames: after index 11 is drawn the counter reaches
							// 12, wraps to 0, and on a Wild device the method returns without
							// calling play, ending the animation.
							if (frameIndex.get() >= frameFiles.length)
							{
								frameIndex.set(0);
								if(isWildDevice){
									return;
								}
							}
							play(FRAME_INTERVAL);
						}
						catch (Exception e)
						{
							// Any failure while drawing stops the whole machine rather than
							// skipping the frame.
							e.printStackTrace();
							stop();
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private String[] getFrameFiles()
	{
		String files[] = null;
		try
		{
			// Leaves files null on IOException; onStart then rejects the start.
			files = activity.getAssets().list("anima");
			Log.d(TAG, "Anima SIZE="+files.length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return files;
	}

	protected void onStart() throws Exception
	{
		// Refuses to start with no frames, so the handler's modulo-free wrap never sees an empty
		// array.
		if (frameFiles == null || frameFiles.length == 0)
		{
			throw new Exception("no frame found.");
		}
		super.onStart();
		frameIndex.set(0);
		// The first frame is posted with no delay; later frames use FRAME_INTERVAL.
		play(0);
	}

	protected void onStop()
	{
		// Clears the window background before releasing the last frame, so the released drawable
		// is no longer displayed.
		super.onStop();
		activity.getWindow().setBackgroundDrawable(null);
		closeLastFrameStream();
		frameFiles = null;
		activity = null;
		frameIndex = null;
		drawableProvider = null;
		handler = null;

		System.gc();
	}

	/**
	 * 动画处理函数 -- 处理消息
	 */
	protected void handleMessage(Message msg)
	{
		// Runs on the schedule handler and only relays the frame index to the drawing handler.
		switch (msg.what)
		{
			/**
			 * 播放动画 -- 每一帧
			 */
			case 1987:
			{
				if (!isRunning())
				{
					return;
				}
				playOnUiThread(msg.arg1);
			}
			break;
		}
	}

	/**
	 * 播放动画 一帧 (发送消息)
	 */
	private void play(long delay)
	{
		if (!isRunning())
		{
			return;
		}
		try
		{
			Message msg = getScheduleHandler().obtainMessage(1987);
			// The index is captured when the message is posted, not when it is drawn.
			msg.arg1 = frameIndex.get();
			if (delay == 0)
			{
				getScheduleHandler().sendMessage(msg);
			}
			else
			{
				getScheduleHandler().sendMessageDelayed(msg, delay);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void playOnUiThread(int index)
	{
		if (!isRunning())
		{
			return;
		}
		Message msg = handler.obtainMessage(1987);
		msg.arg1 = index;
		handler.sendMessage(msg);
	}

	private Drawable getDrawable(String file)
	{
		Drawable	tmp = null;
		InputStream is = null;
		try
		{
			is = activity.getAssets().open("anima/"+file);
			tmp = Drawable.createFromStream(is,file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return tmp;
	}
	/**
	 * 动画处理函数 -- 播放指定位置的帧动画
	 * 
	 * @param index
	 */
	private void drawFrame(int index)
	{
		if(activity == null)
		{
			closeLastFrameStream();
			return;
		}
		if (!isRunning())
		{
			return;
		}

		Drawable tmp = null;
		try
		{
			Log.d("Splash", "index="+index);
			// Clears the old background before decoding the next frame; if loading fails the
			// window is left with no background.
			activity.getWindow().setBackgroundDrawable(null);
			tmp = getDrawable(frameFiles[index]);
			activity.getWindow().setBackgroundDrawable(tmp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(tmp != null)
			{
				try
				{
					tmp.setCallback(null);
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
			tmp = null;
		}
		
		// The previous frame is released only after the new one is set, so the window is never
		// showing a drawable whose callback was removed.
		closeLastFrameStream();
		lastBitmapDrawable = tmp;
	}
	
	/**
	 * Detaches the stored frame's callback and forgets it; it logs when that frame is still the
	 * decor view's background, meaning it was released while visible.
	 */
	private void closeLastFrameStream()
	{
		if(lastBitmapDrawable != null)
		{
			try
			{
				//释放旧动画占用的资源
				Drawable d = activity.getWindow().getDecorView().getBackground();
				if(lastBitmapDrawable == d)
				{
					Log.d("--->", "********************背景没有被清除");
				}
				lastBitmapDrawable.setCallback(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			lastBitmapDrawable = null;
		}
	}
}
