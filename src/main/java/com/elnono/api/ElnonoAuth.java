/*
 * Builds and sends the sign-in requests to the Elnono API, such as creating a user or getting a
 * session. Unlike the session-bearing requests, it adds no authInfo, so the caller's JSON must
 * carry credentials or a session. The constructor wraps the caller's object under a
 * "<name>Request" key and posts it. send() then passes the reply through handleResponse, which
 * turns a non-2xx API code into an exception. The static helpers check the reply again and report
 * success as a boolean, and getSession stores a new session in ElnonoSession.
 */
package com.elnono.api;

import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpResponse;
import com.github.droidfu.http.HttpPost;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple HTTP client that makes JSON Authentication requests to the Elnono API.
 */
public class ElnonoAuth extends HttpPost {

    private static final String TAG = "ElnonoAuth";

    /**
     * The application name is appended to this prefix, so "member" posts to the URL ending in
     * axis/json/member.
     */
    static final String API_URL = "https://www.elnono.com/axis/json/";

    public ElnonoAuth(String elnonoApiApplicationName, String elnonoApiRequestName,
            JSONObject elnonoApiRequestObject) throws IOException, JSONException {
        super(BetterHttp.getHttpClient(), API_URL + elnonoApiApplicationName, BetterHttp.getDefaultHeaders());
        // For example, name "GetSession" with {"a":1} produces the body
        // {"GetSessionRequest":{"a":1}}.
        this.json(makeElnonoApiJson(elnonoApiRequestName, elnonoApiRequestObject));
    }

    /**
     * Unlike ElnonoApiRequest, no authInfo is added, so the caller must supply credentials or a
     * session. A null body becomes {}.
     */
    public JSONObject makeElnonoApiJson(String elnonoApiRequestName, JSONObject elnonoApiRequestObject) throws JSONException {

        // Create the json request message for the Elnono API
        if (elnonoApiRequestObject == null) {
            elnonoApiRequestObject = new JSONObject();
        }
        JSONObject json = new JSONObject().put(elnonoApiRequestName + "Request", elnonoApiRequestObject);
        // The body may carry credentials or a session, so only the request name is logged
        Log.d(TAG, "Request to send: " + elnonoApiRequestName + "Request");
        return json;
    }

    @Override
    public BetterHttpResponse handleResponse(HttpResponse response) throws IOException {
        // The HTTP layer handles the transport response first; the API's own result code sits
        // inside the JSON body under response.code and is checked separately.
        BetterHttpResponse res = super.handleResponse(response);

        try {
            // Obtain JSON representation of the response object
            JSONObject jsonRes = res.getResponseBodyAsJson().getJSONObject("response");

            // Check for errors
            int code = jsonRes.getInt("code");
            // A 401 and a 418 each get a user-facing AuthException; any other code outside 200–299
            // becomes a plain IOException. AuthException extends IOException, so a caller catching
            // IOException gets all three.
            switch (code) {
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new AuthException("Invalid username or password. Please try again.");

                case 418:
                    throw new AuthException("Email has been claimed. Please use a different email.");

                default:
                    if (!(code >= 200 && code < 300)) {
                        // If the body has no "message" field, getString throws JSONException,
                        // which the catch below reports as a json error.
                        throw new IOException(jsonRes.getString("message"));
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This also covers a body that is not JSON or lacks "response" or "code", and includes
            // the raw body text.
            throw new IOException("Elnono API response json error: " + e.getMessage() +
                    ". Response: " + res.getResponseBodyAsString());
        }

        return res;
    }

    public static boolean createUser(JSONObject createUserReq) throws Exception {
        // A code outside 200–299 has already thrown inside send(). This returns true only for
        // exactly 200 with a non-empty userId, so a 201 reply returns false.
        BetterHttpResponse res = new ElnonoAuth("member", "CreateUser", createUserReq).send();
        JSONObject createUserResp = res.getResponseBodyAsJson().getJSONObject("response");
        return createUserResp.getInt("code") == HttpStatus.SC_OK &&
                !createUserResp.getString("userId").equals("");
    }

    public static boolean getSession(JSONObject getSessionReq) throws Exception {
        BetterHttpResponse res = new ElnonoAuth("member", "GetSession", getSessionReq).send();
        JSONObject getSessionResp = res.getResponseBodyAsJson().getJSONObject("response");
        boolean success = getSessionResp.getInt("code") == HttpStatus.SC_OK &&
                !getSessionResp.getString("session").equals("");

        if (success) {
            String session = getSessionResp.getString("session");
            // Setting the session also persists it, so later requests that read ElnonoSession pick
            // it up.
            ElnonoSession.getInstance().set(session);
        }

        return success;
    }
}
