/*
 * Holds a user's contact card as a JSON object and moves it to and from the remote member API,
 * reshaping it on the way. load fetches the API form and turns each type's IM list into flat "im_"
 * keys. save does the reverse through convertToApi and fills in every dyna field the API expects.
 * loadFacebookData copies profile fields from the Facebook Graph API into the same data object,
 * which save can send later. It also pushes the profile picture to the server in a request of its
 * own.
 */
package com.elnono.cardsharing.models;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.github.droidfu.support.JsonSupport;
import com.github.droidfu.util.FuMap;
import com.elnono.api.ElnonoApiRequest;
import com.elnono.cardsharing.AppFacebook;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card {
	
	private static final String TAG = "Card";

	/**
	 * The internal, flattened card. It is never copied: loadFacebookData writes into it directly
	 * and save reads it.
	 */
	public final JSONObject data;
	
	// Field name -> number of numbered slots (1 means a single unnumbered field)
	protected FuMap<String, Integer> mDynaFieldMap = new FuMap<String, Integer>()
																.set("homePhone", 2)
																.set("homeMobile", 1)
																.set("homeFax", 1)
																.set("workPhone", 2)
																.set("workMobile", 1)
																.set("workFax",1)
																.set("workPager", 1)
																.set("homeEmail", 3)
																.set("workEmail", 3)
																.set("homeAddress", 1)
																.set("workAddress", 1);	
	
	
	public Card(JSONObject data) {
		this.data = data;
	}

	
	/**
	 * Converts an internal card into the form expected by the API.
	 * The result includes all possible dyna fields.
	 * @param jsonIn   internal card
	 * @return API card
	 * @throws JSONException
	 */
	private JSONObject convertToApi(JSONObject jsonIn) throws JSONException {
		// Keys are read from jsonIn while entries are removed from jsonOut, so the loop below
		// never edits the object it iterates.
		JSONObject jsonOut = JsonSupport.clone(jsonIn);
		
		// Create default IMs
		jsonOut.put("workIMList", new JSONObject().put("imAddress", new JSONArray()));
		jsonOut.put("homeIMList", new JSONObject().put("imAddress", new JSONArray()));
		
		// Convert im_ fields into im lists
		Iterator<String> keys = jsonIn.keys();
		// Each "im_" key must be "im_" + "work" or "home" + service + a single counter digit, the
		// shape convertImFromApi writes.
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.startsWith("im_")) {
				// Characters 3 to 6 give the type, so "im_workSkype1" yields "work".
				String type = key.substring(3, 7);
				// A negative end counts from the end, so the last character, the counter, is
				// dropped: "im_workSkype1" gives "Skype".
				String service = StringUtils.substring(key, 7, -1);
				String value = jsonIn.getString(key);
				JSONObject im = new JSONObject().put("service", service)
												.put("address", value);
				// Only "work" and "home" lists exist, so any other type makes getJSONObject throw
				// a JSONException.
				jsonOut.getJSONObject(type+"IMList").getJSONArray("imAddress").put(im);
				jsonOut.remove(key);
			}
		}
		
		// Replace empty IM lists with an empty IM field
		if (jsonOut.getJSONObject("workIMList").getJSONArray("imAddress").length() == 0) {
			// With no IM of this type, the API gets an empty "workIM" string instead of an empty
			// list.
			jsonOut.remove("workIMList");
			jsonOut.put("workIM", "");
		}
		if (jsonOut.getJSONObject("homeIMList").getJSONArray("imAddress").length() == 0) {
			jsonOut.remove("homeIMList");
			jsonOut.put("homeIM", "");
		}
		
		// Add empty values for dyna fields not present
		for (Map.Entry<String, Integer> entry : mDynaFieldMap.entrySet()) {
			String fieldName = entry.getKey();
			int maxCount = entry.getValue();
						
			// A count of 1 means one unnumbered field, such as "homeFax". Fields already present
			// keep their value.
			if (maxCount == 1) { // Single field
				if (!jsonOut.has(fieldName)) {
					jsonOut.put(fieldName, "");
				}
			} else { // Multi field, iterate over all
				// Numbered fields run from 1 to the count, so "homeEmail" adds "homeEmail1" to
				// "homeEmail3" where missing.
				for (int i=1; i<=maxCount; i++) {
					if (!jsonOut.has(fieldName + i)) {
						jsonOut.put(fieldName + i, "");
					}
				}
			}
		}
		
		return jsonOut;
	}
	
	/**
	 * Converts an API card into an internal card.
	 * @param jsonIn   An API card
	 * @return internal card
	 * @throws JSONException
	 */
	private static JSONObject convertFromApi(JSONObject jsonIn) throws JSONException {
		JSONObject jsonOut = JsonSupport.clone(jsonIn);
		// Convert im lists into im_XXXn fields
		convertImFromApi(jsonOut, "work");
		// Both IM types are flattened. Any other key is kept as the API sent it.
		convertImFromApi(jsonOut, "home");
		return jsonOut;
	}
	
	/**
	 * Converts im fields for a single type ("work" or "home") in-place
	 * @param json
	 * @param type
	 * @throws JSONException
	 */
	private static void convertImFromApi(JSONObject json, final String type) throws JSONException {
		String listKey = type+"IMList";
		JSONObject list = json.optJSONObject(listKey);
		// The counts are kept per type and service, so numbering restarts for each service.
		FuMap<String, Integer> counts = new FuMap<String, Integer>();
		
		if (list != null) {
			JSONArray addrs = list.optJSONArray("imAddress");
			if (addrs != null) {
				int len = addrs.length();
				for (int i=0; i<len; i++) {
					JSONObject im = addrs.getJSONObject(i);
					String typeAndService = type + im.getString("service");
					// Two Skype entries in the work list become "im_workSkype1" and
					// "im_workSkype2"; a first AIM entry would be "im_workAIM1".
					int count = counts.opt(typeAndService, 0)+1;
					counts.put(typeAndService, count);
					json.put("im_" + typeAndService + count, im.getString("address"));
				}
			}
			// The list is removed whenever it exists, even without an "imAddress" array, so no
			// "IMList" key stays in the internal card.
			json.remove(listKey);
		}
		
	}
	
	public static Card load() throws IOException, JSONException {
		final ElnonoApiRequest request = new ElnonoApiRequest("member", "GetUserContactInfo", null);
		// The response must hold a "contact" object, or a JSONException is thrown.
		final JSONObject rawData = request.send().getResponseBodyAsJson().getJSONObject("contact");
		return new Card(convertFromApi(rawData));
	}
	
	public void save() throws IOException, JSONException {
		// The card goes under "contact", the same wrapper load reads.
		final JSONObject inner = new JSONObject()
			.put("contact", convertToApi(data));
		final ElnonoApiRequest request = new ElnonoApiRequest("member", "SetUserContactInfo", inner);
		// The response is only logged and is not checked for success.
		final String res = request.send().getResponseBodyAsString();
		Log.d(TAG, "Save response: " + res);
	}
	
	/**
	 * Populates fields can be fetched from Facebook
	 * @return  The method returns a boolean flag indicates a success of failure.
	 * @throws IOException, JSONException, MalformedURLException
	 */
	public boolean loadFacebookData() throws IOException, JSONException, MalformedURLException {
		String facebookAccessToken = AppFacebook.get().getFacebook().getAccessToken();
		
		// With no access token the method returns false and leaves the card as it was.
		if (facebookAccessToken != null) {
			Facebook facebook = AppFacebook.get().getFacebook();
	        Bundle bundle = new Bundle();
	        bundle.putString("fields", "name,first_name,last_name,work,email,location,birthday,website,picture");
			JSONObject graphData = new JSONObject(facebook.request("me", bundle));
			Log.d(TAG, "Facebook Graph Data: " + graphData.toString());
			// A Graph response with an "error" key also returns false, before any field is
			// written.
			if (graphData.has("error")) {
				return false;
			}
			
			
			// Full Name
			this.data.putOpt("fullName", graphData.optString("name"));
			// First Name
			this.data.putOpt("firstName", graphData.optString("first_name"));
			// Last Name
			this.data.putOpt("lastName", graphData.optString("last_name"));
        	
			// Job Title
            if (graphData.has("work")) {
                try {
                	// Only the first work entry is used. If any part of the path is missing, the
                	// exception is swallowed and jobTitle keeps its old value.
                	this.data.putOpt("jobTitle", graphData.getJSONArray("work").getJSONObject(0).getJSONObject("position").getString("name"));
                } catch (JSONException e) {}
            }
            
            // Company
            if (graphData.has("work")) {
                try {
                	this.data.putOpt("company", graphData.getJSONArray("work").getJSONObject(0).getJSONObject("employer").getString("name"));
                } catch (JSONException e) {}
            }
            
    		// Email - Home
    		this.data.putOpt("homeEmail1", graphData.optString("email"));
    		// Email - Work
    		this.data.putOpt("workEmail1", graphData.optString("email"));
			// Home Address (set to the location name provided by Facebook)
            if (graphData.has("location")) {
            	this.data.putOpt("homeAddress", graphData.getJSONObject("location").optString("name"));
            }
            
			// Birthday
            if (graphData.has("birthday")) {
            	String birthdayDate = graphData.get("birthday").toString();
            	
            	// The value is read as month/day/year and stored as year, month, day.
            	String[] birthDateSplit = birthdayDate.split("/");
            	
            	String birthdayMonth = "01";
            	String birthdayDay = "01";
            	String birthdayYear = "0000";
            	// Parts that are missing keep their defaults: "04/15/1990" gives "19900415", and
            	// "04/15" gives "00000415".
            	try {
	            	birthdayMonth = birthDateSplit[0];
	            	birthdayDay = birthDateSplit[1];
	            	birthdayYear = birthDateSplit[2];
                } catch (ArrayIndexOutOfBoundsException e) { }
            	this.data.put("birthday", birthdayYear + birthdayMonth + birthdayDay);            	
            }
			
			// Website
            if (graphData.has("website")) {
            	String userSocials = graphData.get("website").toString();
            	
            	// Lines are split on LF or CRLF. The first goes to the home page and the second to
            	// the work page. With one line the work page is left unchanged.
            	String[] userSocialsSplit = userSocials.split("\n|\r\n");
            	
            	try {
            		this.data.putOpt("homeWebPage", userSocialsSplit[0]);            		            	
            		this.data.putOpt("workWebPage", userSocialsSplit[1]);
            	} catch (ArrayIndexOutOfBoundsException e) {}
            	
            }
            
            // Picture
            if (graphData.has("picture")) {
            	// One URL is used for both the home and the work photo.
            	String newUserPicture = graphData.optString("picture").replace("_q.jpg", "_n.jpg"); //set picture to normal size
            	this.data.putOpt("homePhotoURL", newUserPicture);
                this.data.putOpt("workPhotoURL", newUserPicture);
                
                // Save Picture
				try {
					JSONObject newUserPictureData = new JSONObject()
						.put("newHomePhoto", new JSONObject().put("data", new JSONObject().put("url", newUserPicture)))
						.put("newWorkPhoto", new JSONObject().put("data", new JSONObject().put("url", newUserPicture)));
					// The picture is sent at once in a request separate from save. Failures are
					// only printed, and the method still returns true.
					final ElnonoApiRequest request = new ElnonoApiRequest("member", "SetUserContactInfo", newUserPictureData);
					request.send().getResponseBodyAsJson();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			
			return true;
		} else {
			return false;
		}
	}
	
}
