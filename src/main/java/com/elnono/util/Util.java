/*
 * Static helpers shared across the app. A persistent device ID and string preferences are both
 * stored in the "com.elnono.elnono_prefs" preferences file, reached through BetterHttp's app
 * context. They are cached in static fields, so each key is read from storage at most once per
 * process. getDeviceID also needs the context set through setContext, which ServerLog provides.
 * The other helpers cover network checks, image download, view hit-testing, hiding the keyboard
 * and string shortening.
 */
package com.elnono.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.github.droidfu.http.BetterHttp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.UUID;

public class Util {
	/**
	 * Set from outside. It stays null until setContext is called.
	 */
	private static Context _context = null;
	private static String mUniqueId;

	public static Context getContext() {
		return _context;
	}
	
	public static void setContext(Context context) {
		_context = context;
	}
	
    public static String getDeviceID() { 
    	try {   
            // The ID is looked up in this order: memory cache, stored preference, Android ID, then
            // a random UUID. Whichever is found first is used.
            if (TextUtils.isEmpty(mUniqueId)) {
                SharedPreferences prefs = BetterHttp.getAppContext().getSharedPreferences("com.elnono.elnono_prefs", 0);
                mUniqueId = prefs.getString("device_id", null);
                
                // Falls back on the Android ID, then on a generated unique ID.
                if (TextUtils.isEmpty(mUniqueId)) {
                	try {
                		// If no context is set, the exception is caught here and a UUID is
                		// generated instead.
                		mUniqueId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                	} catch (Exception ignored) {}
                	
                	if (TextUtils.isEmpty(mUniqueId)) {
                        mUniqueId = UUID.randomUUID().toString();
                	}
                    Log.d("UniqueID", "Generated a unique ID: " + mUniqueId);
                    
                    // A new ID is saved so that later processes reuse it.
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("device_id", mUniqueId);
                    prefsEdit.commit();
                }
            }
    	} catch (Exception e) {
    		// This value is not empty, so it stays cached and later calls return it without trying
    		// again.
    		mUniqueId = "ERROR_SETTING_ID";
    		e.printStackTrace();
    	}
 
        return mUniqueId;
    }
    
    /**
     * Caches values from disk, nulls included. containsKey is therefore true for an absent pref,
     * and that pref is not read again.
     */
    private static HashMap<String, String> prefCache = new HashMap<String, String>();
    
    public static String getPref(String name) {
    	try {
	    	if (!prefCache.containsKey(name)) {
		        SharedPreferences prefs = BetterHttp.getAppContext().getSharedPreferences("com.elnono.elnono_prefs", 0);
		        prefCache.put(name, prefs.getString(name, null));
	    	}
    	} catch (Exception ignored) {}
    		
        	// If reading the preferences fails, nothing is cached and null is returned.
        	return prefCache.get(name);
    }

    public static void setPref(String name, String value) {
    	try {
	    	SharedPreferences prefs = BetterHttp.getAppContext().getSharedPreferences("com.elnono.elnono_prefs", 0);
	    	SharedPreferences.Editor prefsEdit = prefs.edit();
	    	// The cache is updated before the disk write, so getPref sees the new value at once.
	    	prefCache.put(name, value);
	        prefsEdit.putString(name, value);
	        prefsEdit.commit();
	        Log.d("prefs", "Setting pref " + name + " to " + (value == null ? "null" : value));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
	 * Returns a boolean indicating whether there is an active Wifi or 2G/3G connection.
	 * 
	 * @param context
	 *            the parent Context (e.g.: Activities or Services)
	 */
	public static boolean hasNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		boolean hasConnectedWifi = false;
		boolean hasConnectedMobile = false;

		// Only WIFI and MOBILE networks count. A connection of any other type makes this return
		// false.
		for (NetworkInfo aInfo : info) {
			if (aInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (aInfo.isConnected()) {
					hasConnectedWifi = true;
				}
			if (aInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (aInfo.isConnected()) {
					hasConnectedMobile = true;
				}
		}
		return hasConnectedWifi || hasConnectedMobile;
	}
	
	/**
	 * Download a given image and return the associated image.
	 */
	public static Bitmap getImageBitmap(String url) {
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}

		Bitmap bm = null;
		BufferedInputStream bis = null;
		InputStream is = null;

		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// The result is null if the stream can't be decoded, and also after an IOException.
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("ElnonoUtil", "Error getting bitmap", e);
		}

		return bm;
	}
	
	/**
	 * Calculate whether a point lies within the view
	 */
	public static boolean isPointInsideView(float x, float y, View view)
	{  
	    int location[] = new int[2];
	    // The bounds are in screen coordinates, so x and y must be raw screen positions.
	    view.getLocationOnScreen(location);  
	    int viewX = location[0];  
	    int viewY = location[1];  
	  
	    //point is inside view bounds  
	    if((x > viewX && x < (viewX + view.getWidth())) &&  
	            (y > viewY && y < (viewY + view.getHeight())))  
	        return true;  
	    else  
	        return false;  
	}
	
	/**
	 * Forcibly slides the software keyboard out of view
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			try {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException e ) { 
				// No view currently has focus.
			}
		}
	}
	
	/**
	 * Caps the length of a string and add ellipsis
	 */
	public static String ellipsize(String longStr, int displayLength) {
        // Check if string is longer than max length
        if (longStr != null && longStr.length() > displayLength) {
                // The result is displayLength+3 characters long: ("abcdef", 3) gives "abc...".
                // Strings that are null or short enough come back unchanged.
                longStr = longStr.substring(0, displayLength) + "...";
        }
        return longStr;
}
	
}
