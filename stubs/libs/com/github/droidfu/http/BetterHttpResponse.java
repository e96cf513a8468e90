/*
 * Stand-in for the droid-fu library's HTTP response, which no registry serves: a small working
 * replacement that reads the whole body once.
 */
package com.github.droidfu.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BetterHttpResponse {

    private final String body;

    public BetterHttpResponse(HttpResponse response) throws IOException {
        body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    public String getResponseBodyAsString() {
        return body;
    }

    public JSONObject getResponseBodyAsJson() throws JSONException {
        return new JSONObject(body);
    }
}
