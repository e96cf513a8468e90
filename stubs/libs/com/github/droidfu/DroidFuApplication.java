/*
 * Stand-in for the droid-fu library's application class, which no registry serves: a small
 * working replacement with only the members this project calls.
 */
package com.github.droidfu;

import android.app.Application;

import com.github.droidfu.http.BetterHttp;

public class DroidFuApplication extends Application {

    /** The running application, set in onCreate. */
    protected static DroidFuApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        BetterHttp.setContext(this);
    }
}
