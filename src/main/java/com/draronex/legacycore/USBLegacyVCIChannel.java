/*
 * Runs a VCI channel over USB through MyExport, always on comm 3, and registers itself for
 * device-state callbacks. onOpen connects, selects the comm and initializes the VCI, and posts the
 * opened event only if all three succeed. isAvailable and the detection entry reuse initializeVCI,
 * and a state result of 1 closes the channel.
 */
package com.draronex.legacycore;

import android.content.Context;
import android.util.Log;

import com.draronex.diagnostic.fwcom.vci.IClientStateListener;
import com.ralmezo.platform.MyExport;
import com.ralmezo.platform.UsbComm;

/**
 * USB VCI通道
 */
public class USBLegacyVCIChannel extends TtyLegacyVCIChannel implements IClientStateListener {
	public final static String channelName = "USB";
	Context context;

	protected USBLegacyVCIChannel(Context context) {
		super(context);
		this.context = context;
		this.setChannelType(8);

		UsbComm.setStateListener(this);
	}

	/**
	 * Delegates to the protected constructor, so the channel type and the listener registration
	 * apply here too.
	 */
	public USBLegacyVCIChannel(Context context, String name) {
		this(context);
		this.setName(channelName);
	}

	@Override
	protected void onOpen() throws Exception {
		Log.d("USB", ">>>>>>>>开始连接usb");
		if (!MyExport.initConnect(3, getName())) {

			Log.d("USB", ">>>>>>>>usb 无法连接");
			throw new Exception("no vci channel found.");
		}
		MyExport.setComm(3);
		// VCI 需要初始化
		Log.d("USB", " >>>>>>>>>>>>USB initializeVCI");
		if (!initializeVCI()) {
			Log.d("USB", ">>>>>>>>usb初始化失败");
			// Clearing the manager's connected flag makes the next detection call run initConnect
			// again instead of reusing the connection.
			UsbDeviceManager.getInstance().setDisConnected();
			throw new Exception("can not initialize vci device.");
		}

		postChannelOpened();
	}

	@Override
	protected void onClose() {
		this.setState(false);
		MyExport.closeComm(3);
	}

	/**
	 * 当用户选择该通道时,需要执行此函数.
	 */
	@Override
	public void select() {
		// 其他IO初始化
		MyExport.setComm(3);
	}

	/**
	 * 当执行可用性检测时,将进行此方法调用.
	 */
	@Override
	public boolean initializeVCIForDetectingAvailable() {
		// If the manager already reports a connection, initConnect is skipped and only the VCI is
		// initialized.
		if (UsbDeviceManager.getInstance().isConnected()) {
			return init();
		} else if (MyExport.initConnect(3, getName())) {
			MyExport.setComm(3);
			return init();
		}
		return false;
	}

	@Override
	public boolean isAvailable(boolean detect) {
		if (!this.isOpened())
			return false;

		Log.e("---->", "USBLegacyVCIChannel.isAvailable.initializeVCI " + detect);
		// With detect false the result is true even when initConnect fails, so only the opened
		// check decides. With detect true the result is whatever initializeVCI returns.
		if (!detect) {
			if (MyExport.initConnect(3, getName())) {
				MyExport.setComm(3);
			}
			return true;
		}
		// 其他IO初始化
		this.select();
		return this.initializeVCI();
	}


	/**
	 * Used by detection: a failed VCI init marks the channel closed and posts a closed event
	 * before returning false.
	 */
	private boolean init() {
		// VCI 需要初始化
		Log.d("USB", " >>>>>>>>>>>>USB initializeVCI");
		if (!this.initializeVCI()) {
			this.setState(false);
			this.postChannelClosed(false, new Exception("init vci failed when detection."));
			return false;
		}

		return true;
	}

	@Override
	public int read(byte buffer[]) {
		return 0;
	}

	@Override
	public int write(byte buffer[], int off, int len) {
		return 0;
	}

	@Override
	public void onDeviceState(int result, Exception e) {
		// 1: 设备断开
		if(result == 1){
			this.setState(false);
			this.onClose();
			this.postChannelClosed(false, e);
		}
	}
}
