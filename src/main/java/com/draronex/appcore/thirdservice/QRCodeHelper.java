/*
 * Keeps one shared helper that starts the scanner bridge activity and routes its result to a
 * caller-supplied callback. choicePhoto launches QRCodeBarCodeBridgeACtivity and stores the
 * listener. The bridge later calls getSelectedPhoto, which forwards the scanned text to that
 * listener.
 */
package com.draronex.appcore.thirdservice;

import android.app.Activity;
import android.content.Intent;

public class QRCodeHelper
{
	private static QRCodeHelper instance;
	private Activity mActivity;
	private QRCodeCallback mListener;

	public interface QRCodeCallback
	{
		public void getQRCodeOrBarCodeReslt(String contents);

	}

	private QRCodeHelper(Activity context)
	{
		this.mActivity = context;
	}

	/**
	 * Only the Activity from the first call is kept; later arguments are ignored while the
	 * instance exists.
	 */
	public static QRCodeHelper getInstance(Activity context)
	{
		if (instance == null)
		{
			instance = new QRCodeHelper(context);
		}
		return instance;
	}

	public void choicePhoto(QRCodeCallback listener)
	{
		toScanCQRCode();
		mListener = listener;
	}

	private void toScanCQRCode()
	{
		Intent intent = new Intent(mActivity, QRCodeBarCodeBridgeACtivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Invoked by the bridge activity with the scan text; it uses whichever listener the most
	 * recent choicePhoto stored.
	 */
	protected void getSelectedPhoto(String contents)
	{
		mListener.getQRCodeOrBarCodeReslt(contents);
	}

}
