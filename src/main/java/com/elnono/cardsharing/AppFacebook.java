/*
 * Holds one shared Facebook client and saves its access token and expiry in app preferences.
 * loadAccessToken copies any saved values into the client, and storeAccessToken writes the
 * client's current values back.
 */
package com.elnono.cardsharing;

import com.facebook.android.Facebook;
import com.elnono.config.Config;
import com.elnono.util.Util;

public class AppFacebook {

    private static AppFacebook instance = new AppFacebook();
    private static Facebook facebook = new Facebook(Config.FACEBOOK_APP_ID);

    private AppFacebook() {}

    public static AppFacebook get() {
        return instance;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /**
     * The method returns the client's token. If no token is saved, that is whatever the client
     * already held in this process.
     */
    public String loadAccessToken() {

        String accessToken = Util.getPref("UserState.facebook.accessToken");

        if (accessToken != null) {
            facebook.setAccessToken(accessToken);
        }

        long expires = 0;

        try {
            // A value that is not a number, null included, makes Long.valueOf throw
            // NumberFormatException. The expiry then stays 0 and is not applied.
            expires = Long.valueOf(Util.getPref("UserState.facebook.accessExpires"));
        } catch (NumberFormatException e) {
            expires = 0;
        }

        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }

        return facebook.getAccessToken();
    }

    public void storeAccessToken(String accessToken) {

        // It saves the token and expiry the client currently holds.
        Util.setPref("UserState.facebook.accessToken", facebook.getAccessToken());
        Util.setPref("UserState.facebook.accessExpires",
                String.valueOf(facebook.getAccessExpires()));
    }
}
