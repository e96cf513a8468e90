package com.elnono.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.droidfu.http.BetterHttp;

/**
 * The session is a key used to access a Elnono user's data. Signing in
 * obtains this key; signing out clears it.
 */
public class ElnonoSession {

    public static final String SHARED_PREFS_NAME = "com.elnono.api.prefs";

    private static final ElnonoSession sInstance = new ElnonoSession();

    private String mSession;

    public static ElnonoSession getInstance() {
        return sInstance;
    }

    /**
     * Loads lazily from preferences once. The empty string means signed out, and since it is
     * non-null it is not reread.
     */
    public String get() {
        if (mSession == null) {
            SharedPreferences sharedPref = BetterHttp.getAppContext().getSharedPreferences(
                    SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mSession = sharedPref.getString("session", "");
        }
        return mSession;
    }

    public void set(String session) {
        mSession = session;

        // Persist it in shared preferences
        SharedPreferences sharedPref = BetterHttp.getAppContext().getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sharedPref.edit();
        prefsEdit.putString("session", session);
        // commit() writes synchronously, so the session is on disk when set returns.
        prefsEdit.commit();
    }

    public boolean isSignedIn() {
        return !get().equals("");
    }

    /**
     * Storing "" is what makes isSignedIn return false.
     */
    public void signOut() {
        set("");
    }


}
