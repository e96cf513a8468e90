/*
 * Fetches and holds a per-device auth token for the signed-in user. init builds the client id from
 * the device's ANDROID_ID, then trades the stored session for an auth token through a GetSession
 * call. The getters then serve the results from one shared instance.
 */
package com.elnono.api;

import android.app.Activity;
import android.provider.Settings;

import com.github.droidfu.http.BetterHttpResponse;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * Holds the client id, user id and auth token obtained from the Elnono API.
 */
public class ElnonoAuthToken {

    private String mClientId;
    private String mUhid;
    private String mAuthToken;

    /**
     * A single shared instance is created eagerly, so every caller sees the same ids and token.
     */
    private static final ElnonoAuthToken sInstance = new ElnonoAuthToken();

    public static ElnonoAuthToken getInstance() {
        return sInstance;
    }

    /**
     * This blocks on a network call. It reads the current session, so the user should already be
     * signed in. Any failure is printed and swallowed, which leaves the user id and token as they
     * were (null before the first success).
     */
    public void init(Activity activity) {
        setClientId(activity);
        try {
            // Request an auth token by session through GetSession()
            JSONObject getSessionReq = new JSONObject();
            JSONObject authInfo = new JSONObject();
            authInfo.put("clientInfo", new JSONObject().put("clientId", mClientId));
            authInfo.put("sessionType", "AuthToken");
            authInfo.put("authBySession", new JSONObject().put("session", ElnonoSession.getInstance().get()));
            getSessionReq.put("authInfo", authInfo);

            BetterHttpResponse res = new ElnonoAuth("member", "GetSession", getSessionReq).send();
            JSONObject getSessionResp = res.getResponseBodyAsJson().getJSONObject("response");
            if (getSessionResp.getInt("code") == HttpStatus.SC_OK &&
                    !getSessionResp.getString("session").equals("")) {
                // With sessionType "AuthToken", the reply's "session" field is stored as the auth
                // token, and its userId as the user id.
                mUhid = getSessionResp.getString("userId");
                mAuthToken = getSessionResp.getString("session");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClientId(Activity activity) {
        // For example, a device whose ANDROID_ID is abc123 gets the client id Android_abc123.
        mClientId = "Android_" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getClientId() {
        return mClientId;
    }

    public String getUhid() {
        return mUhid;
    }

    public String getAuthToken() {
        return mAuthToken;
    }
}
