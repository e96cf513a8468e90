/*
 * Forwards log data to one shared ServerLog, always passing the App instance as the context.
 */
package com.elnono.cardsharing;

import com.elnono.util.ServerLog;

import java.util.Map;

public class AppHttp {

    private static AppHttp instance = new AppHttp();
    private static ServerLog serverLog = new ServerLog();

    private AppHttp() {}

    public static AppHttp get() {
        return instance;
    }

    public void sendLog(final Map<String, String> data) {
        serverLog.send(App.getApp(), data);
    }

    public void sendLog(final Map<String, String> data, ServerLog.LogMessageType logMessageType) {
        serverLog.send(App.getApp(), data, logMessageType);
    }

}
