/*
 * Stand-in for the droid-fu library's POST request, which no registry serves: a small working
 * replacement that sends a JSON or form body through Apache HttpClient 4.
 */
package com.github.droidfu.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpPost {

    private final HttpClient httpClient;

    private final org.apache.http.client.methods.HttpPost request;

    private final List<NameValuePair> formData = new ArrayList<NameValuePair>();

    private JSONObject json;

    public HttpPost(HttpClient httpClient, String url, Map<String, String> defaultHeaders) {
        this.httpClient = httpClient;
        this.request = new org.apache.http.client.methods.HttpPost(url);
        for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
    }

    /** Sends the given object as the JSON body. */
    public HttpPost json(JSONObject json) {
        this.json = json;
        return this;
    }

    /** Adds each entry as a form field. */
    public HttpPost data(Map<String, ?> data) {
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            data(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return this;
    }

    public HttpPost data(String key, String value) {
        formData.add(new BasicNameValuePair(key, value));
        return this;
    }

    public BetterHttpResponse send() throws IOException {
        if (json != null) {
            request.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
        } else {
            request.setEntity(new UrlEncodedFormEntity(formData, "UTF-8"));
        }
        return handleResponse(httpClient.execute(request));
    }

    public BetterHttpResponse handleResponse(HttpResponse response) throws IOException {
        return new BetterHttpResponse(response);
    }

    @Override
    public String toString() {
        return "POST " + request.getURI() + " " + (json != null ? "(JSON body)" : formData);
    }
}
