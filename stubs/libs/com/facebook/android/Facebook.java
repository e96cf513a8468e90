/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: a plain stand-in. It
 * keeps the access token and expiry; request() answers a Graph path from the file
 * <graphPath>.json in the folder named by the system property "facebook.graph.dir", or with a
 * Graph error object when no token is set or no such file is there.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Facebook {

    private String accessToken;

    private long accessExpires;

    public Facebook(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    public String request(String graphPath, Bundle parameters) throws IOException {
        File answer = new File(System.getProperty("facebook.graph.dir", "."), graphPath + ".json");
        if (accessToken == null || !answer.isFile()) {
            return "{\"error\": {\"type\": \"OAuthException\", \"message\": \"No answer for "
                    + graphPath + "\"}}";
        }
        return new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8);
    }
}
