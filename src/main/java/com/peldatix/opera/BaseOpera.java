package com.peldatix.opera;

import com.peldatix.DiagnosticApplicationPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Base for plugin operations: holds the plugin and sends a string result with OK status to a
 * Cordova callback.
 */
public class BaseOpera {
	private DiagnosticApplicationPlugin plugin;

	public BaseOpera(DiagnosticApplicationPlugin plugin)
	{
		this.plugin = plugin;
	}
	
	protected void retResult(CallbackContext callbackContext,String result, boolean keepCallback)
	{
		if(callbackContext != null)
		{
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
			// With keepCallback true, the JavaScript callback stays registered so further results
			// can be sent through the same context.
			pluginResult.setKeepCallback(keepCallback);
			callbackContext.sendPluginResult(pluginResult);
		}
	}
	
	
}
