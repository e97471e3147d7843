/*
 * Lets framework code start an activity for a result through the Cordova plugin, so the result
 * comes back to that plugin.
 */
package com.peldatix.opera;

import android.content.Intent;

import com.peldatix.DiagnosticApplicationPlugin;
import com.draronex.diagnostic.fwcom.media.IStartActivityForResultProxy;

/**
 * 通过 Cordova 插件转发 startActivityForResult
 */
public class StartActivityForResultProxy extends BaseOpera
			implements IStartActivityForResultProxy
{
	/**
	 * Kept separately because the base class's plugin field is private.
	 */
	private DiagnosticApplicationPlugin plugin;
	
	public StartActivityForResultProxy(DiagnosticApplicationPlugin plugin) {
		super(plugin);
		this.plugin = plugin;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Passing the plugin as the receiver makes Cordova deliver the result to its
		// onActivityResult.
		plugin.cordova.startActivityForResult(plugin, intent, requestCode);
	}

}
