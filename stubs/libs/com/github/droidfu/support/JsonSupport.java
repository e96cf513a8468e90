/*
 * Stand-in for the droid-fu library's JSON helper, which no registry serves: a small working
 * replacement.
 */
package com.github.droidfu.support;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSupport {

    /** A deep copy of the given object. */
    public static JSONObject clone(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }
}
