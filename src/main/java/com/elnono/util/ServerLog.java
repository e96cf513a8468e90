/*
 * Sends a usage or statistics record to the client log endpoint by HTTP POST. Each call merges the
 * caller's key/value pairs with fixed device fields: OS release, brand/device/model, the
 * persistent device ID from Util and the app version code. It may seed Util's static context so
 * that Util.getDeviceID can reach system settings.
 */
package com.elnono.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.HttpPost;
import com.github.droidfu.util.FuMap;

import java.util.HashMap;
import java.util.Map;

public class ServerLog {
	private static final String TAG = "ServerLog";
	static final String CLIENT_LOG_URL = "https://www.cardservice.example/clientLog";
	
	public enum LogMessageType {
		GENERIC,
		// add other log message types as needed
		;
	}
	/**
	 * Maps each message type to the "method" value sent to the server.
	 */
	private static final FuMap<LogMessageType, String> logMessageMap = new FuMap<LogMessageType, String>()
		.set(LogMessageType.GENERIC, "Generic");

	public void send(Context context, Map<String, String> data) {
		send(context, data, LogMessageType.GENERIC);
	}
	
	public void send(Context context, Map<String, String> data, LogMessageType type) {
		// This sets BetterHttp's shared user agent again on every call, before the request is
		// built.
		BetterHttp.setUserAgent("Elnono");
		HttpPost httpPost = new HttpPost(BetterHttp.getHttpClient(), CLIENT_LOG_URL, BetterHttp.getDefaultHeaders());
		// The first context given is kept. Later calls do not replace it.
		if(Util.getContext()==null) {
			Util.setContext(context);
		}
		Map<String, String> pars = data;
		// A null map is allowed and sends only the fixed fields.
		if(pars==null) {
			pars = new HashMap<String, String>();
		}
		
		try {
			// The caller's pairs go in first, so fixed keys with the same name are set after them.
			httpPost.data(pars)
				.data("type", "stats")
				.data("method", logMessageMap.get(type))
				.data("ClientType", "Elnono")
				.data("OS", "android_"+Build.VERSION.RELEASE)
				.data("device_type", Build.BRAND+"_"+Build.DEVICE+"_"+Build.MODEL)
				.data("device_id", Util.getDeviceID())
				.data("ver", Integer.toString(context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode));
			
			Log.d(TAG, "Logging to server:"+httpPost.toString());
			httpPost.send();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
