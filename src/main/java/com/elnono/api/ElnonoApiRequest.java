package com.elnono.api;

import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpResponse;
import com.github.droidfu.http.HttpPost;
import com.github.droidfu.support.JsonSupport;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple HTTP client that makes JSON requests to the Elnono API.
 */
public class ElnonoApiRequest extends HttpPost {

    private static final String TAG = "ElnonoApiRequest";

    /**
     * The application name is appended to this base, e.g. "member" gives ".../axis/json/member".
     */
    static final String API_URL = "https://www.elnono.com/axis/json/";

    private final ElnonoSession mSession;

    public ElnonoApiRequest(
            String elnonoApiApplicationName,
            String elnonoApiRequestName,
            JSONObject elnonoApiRequestObject,
            ElnonoSession session) throws IOException, JSONException {
        super(BetterHttp.getHttpClient(), API_URL + elnonoApiApplicationName, BetterHttp.getDefaultHeaders());
        // Must be assigned before the json() call, because makeElnonoApiJson reads mSession to
        // embed the session.
        this.mSession = session;
        this.json(makeElnonoApiJson(elnonoApiRequestName, elnonoApiRequestObject));
    }

    public ElnonoApiRequest(
            String elnonoApiApplicationName,
            String elnonoApiRequestName,
            JSONObject elnonoApiRequestObject) throws IOException, JSONException {
        // Uses the shared session, so the request signs with whatever session is current at
        // construction.
        this(elnonoApiApplicationName, elnonoApiRequestName, elnonoApiRequestObject, ElnonoSession.getInstance());
    }

    /**
     * Builds {"<name>Request": body}. For example, "GetContacts" gives "GetContactsRequest". Any
     * authInfo in the body is replaced by the session and an Android clientInfo. A null body
     * becomes {}.
     */
    public JSONObject makeElnonoApiJson(String elnonoApiRequestName, JSONObject elnonoApiRequestObject) throws JSONException {

        // Create the json request message for the Elnono API
        elnonoApiRequestObject = JsonSupport.clone(elnonoApiRequestObject != null ? elnonoApiRequestObject : new JSONObject())
                .put("authInfo", new JSONObject()
                .put("authBySession", new JSONObject()
                .put("session", mSession.get()))
                .put("clientInfo", new JSONObject()
                .put("type", "Android")));

        JSONObject json = new JSONObject().put(elnonoApiRequestName + "Request", elnonoApiRequestObject);
        // The body carries the session, so only the request name is logged
        Log.d(TAG, "Request to send: " + elnonoApiRequestName + "Request");
        return json;
    }

    @Override
    public BetterHttpResponse handleResponse(HttpResponse response) throws IOException {
        BetterHttpResponse res = super.handleResponse(response);

        try {
            // Obtain JSON representation of the response object
            JSONObject jsonRes = res.getResponseBodyAsJson().getJSONObject("response");

            // Check for errors
            int code = jsonRes.getInt("code");
            // The API reports status inside the JSON body, so a 401 here is an API code, not the
            // HTTP status.
            if (code == HttpStatus.SC_UNAUTHORIZED) {
                // subCode may be absent; opt reads it without throwing, so signOut always runs.
                Log.w(TAG, "Auth failed (subcode " + jsonRes.opt("subCode") + "). Signing out");
                mSession.signOut();
            }
            // Every non-2xx code fails, including 401 after sign-out, so callers always see an
            // error.
            if (!(code >= 200 && code < 300)) {
                throw new IOException("Error status in Elnono API response: " + jsonRes.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Missing "response" or "code" fields also end up here as an IOException.
            throw new IOException("Elnono API response json error: " + e.getMessage() +
                    ". Response: " + res.getResponseBodyAsString());
        }

        return res;
    }

}
