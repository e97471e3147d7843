/*
 * Runs as a transparent bridge between the app and a ZXing-style scanner: on creation it starts
 * the scan intent for a result. When the result comes back, a successful scan's text is handed to
 * the QRCodeHelper singleton, which passes it to its registered callback. Notify on
 * ThreadWaitUtils is then called and the activity finishes, whatever the outcome.
 */
package com.draronex.appcore.thirdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draronex.diagnostic.fwcom.ActivityManager;
import com.draronex.diagnostic.fwcom.ThreadWaitUtils;

public class QRCodeBarCodeBridgeACtivity extends Activity
{
	public final static int REQ_CODE_QRCODE_SCAN = 10086;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Launches the external scanner by action, passing the requested scan area size as extras,
		// and waits for its reply under REQ_CODE_QRCODE_SCAN.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_WIDTH", 716); // custom scan area
		intent.putExtra("SCAN_HEIGHT", 432);
		startActivityForResult(intent, REQ_CODE_QRCODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQ_CODE_QRCODE_SCAN:
			if (resultCode == RESULT_OK)
			{
				String contents = data.getStringExtra("SCAN_RESULT"); // scan
																		// content
				QRCodeHelper.getInstance(ActivityManager.getInstance().getCurrentActivity()).getSelectedPhoto(contents);
				
			}
		}
		// Reached on every result path, including a cancelled scan or another request code, so the
		// Notify and finish calls always run.
		ThreadWaitUtils.getInstance().Notify();
		finish();
	}

}
