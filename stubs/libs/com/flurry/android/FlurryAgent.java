/*
 * Stand-in for the Flurry analytics service, which can't be had here: a plain stand-in that
 * writes each call to the log instead of sending it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
