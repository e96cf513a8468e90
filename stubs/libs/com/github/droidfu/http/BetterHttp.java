/*
 * Stand-in for the droid-fu library's HTTP helper, which no registry serves: a small working
 * replacement that hands the real work on to Apache HttpClient 4.
 */
package com.github.droidfu.http;

import android.content.Context;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class BetterHttp {

    private static Context appContext;

    private static String userAgent;

    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClientBuilder.create().useSystemProperties().build();
        }
        return httpClient;
    }

    public static HashMap<String, String> getDefaultHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
