/*
 * Runs a VCI channel over a socket through MyExport, always on comm 4. Unlike USB, onOpen only
 * connects and selects the comm; the VCI is initialized in isAvailable, which turns speed sharing
 * on when it succeeds. onClose turns sharing off again.
 */
package com.draronex.legacycore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.ralmezo.platform.MyExport;
import com.ralmezo.platform.MyExportEnvironment;

/**
 * 支持Socket连接的VCI通道
 */
public class VDISocketLegacyVCIChannel extends TtyLegacyVCIChannel{
	private static final String TAG = "SOCKET";
	Context context;

	public VDISocketLegacyVCIChannel(Context context) {
		super(context);
		this.context = context;
	}
	public VDISocketLegacyVCIChannel(Context context, String name) {
		this(context);
		this.setName(name);
	}

	@Override
	protected void onOpen() throws Exception {
		if (!MyExport.initConnect(4, this.getName())) {
			throw new Exception("no vci channel found.");
		}

		MyExport.setComm(4);
		Log.e("---->", "SocketLegacyVCIChannel.onOpen");
		postChannelOpened();
	}

	@Override
	protected void onClose() {
		this.setState(false);
		MyExport.closeComm(4);
		// 关闭分享
		Log.d(TAG, ">>>>>>>>>>>>>>>>shareSwtichCommSpeed close");
		MyExport.shareSwtichCommSpeed(0);
	}

	/**
	 * 当用户选择该通道时,需要执行此函数.
	 */
	@Override
	public void select() {
		// 其他IO初始化
		MyExport.setComm(4);
	}

	@Override
	public boolean isAvailable(boolean detect) {
		if (!this.isOpened())
			return false;

		Log.e("---->", "SocketLegacyVCIChannel.isAvailable.initializeVCI");
		this.select();
		// The environment is fetched before initialization so that a failed init can reset that
		// device's firmware-downloaded flag, but only if an environment exists and the serial
		// number is non-empty.
		MyExportEnvironment exportEnvironment = MyExport.getEnvironment();
		boolean result = this.initializeVCI();
		if(result){
			Log.d(TAG, ">>>>>>>>>>>>>>>>shareSwtichCommSpeed");
			// 开启分享
			MyExport.shareSwtichCommSpeed(1);
		}else{
			if(exportEnvironment != null){
				// 初始化失败时重置固件下载状态
				String serialNo = DeviceCompat.getSerialNo(context);
				if(!TextUtils.isEmpty(serialNo)){
					Log.e("---->", "初始化socket失败，重置下载固件状态");
					exportEnvironment.setVCIFirmwareDownloaded(serialNo, false);
				}

			}
		}

		return result;
	}
}
