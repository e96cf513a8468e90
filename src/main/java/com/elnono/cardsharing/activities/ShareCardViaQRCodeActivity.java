/*
 * Shows the signed-in user's name, profile photo and a line describing which card is shared, then
 * loads a QR code image from the server. The contact data comes from the application object. The
 * QR request is built from the auth token singleton's values and the card type passed in the
 * launching intent. The token singleton is initialised with this activity before any of its values
 * are read.
 */
package com.elnono.cardsharing.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnono.api.ElnonoAuthToken;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ShareCardViaQRCodeActivity extends AppActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_card_via_qrcode);
                
        App app = (App)getApplication();
		JSONObject contact = app.getContact();
        // profilePhotoURL stays null unless a non-empty home or work URL is found, and that null
        // is what selects the silhouette below.
        String fieldVal, profilePhotoURL = null;
        
        TextView tv = (TextView)findViewById(R.id.full_name);
        tv.setText(contact.optString("fullName"));

        // Obtain the current user's profile photo URL, prefering personal
		// over business photo
        fieldVal = contact.optString("homePhotoURL");
        if (fieldVal != null && fieldVal.length() > 0) {
        	profilePhotoURL = fieldVal;
        }
        else {
        	fieldVal = contact.optString("workPhotoURL");
        	if (fieldVal != null && fieldVal.length() > 0) {
        		profilePhotoURL = fieldVal;
            }
        }
        
        // Show the profile photo, or the default silhouette if there is none
        ImageView photo = (ImageView)findViewById(R.id.profile_photo);
        if (profilePhotoURL != null) {
        	showImage(photo, profilePhotoURL + "?size=70&style=square");
        }
        else {
        	photo.setImageResource(R.drawable.silhouette_70d);
        }
        
        // The "card_type" extra sets both the label and the cardType query parameter. A value
        // other than both, home or work leaves the label unchanged but is still sent in the URL.
        String cardType = getIntent().getExtras().getString("card_type");
        TextView cardTypeText = (TextView) findViewById(R.id.card_type);
        if (cardType.equals("both")) {
        	cardTypeText.setText("Sharing work and home info");
        }
        else if (cardType.equals("home")) {
        	cardTypeText.setText("Sharing home info only");
        }
        else if (cardType.equals("work")) {
        	cardTypeText.setText("Sharing work info only");
        }
        
        ElnonoAuthToken authToken = ElnonoAuthToken.getInstance();
        authToken.init(this);
        
        // generate QR code from card type and display it
        String qrCodeUrl;
        // Any exception while building the URL, such as URLEncoder.encode receiving a null token
        // value, is only printed, and the QR image is then never requested.
        try {
			qrCodeUrl = "https://www.cardshare.example/home/getQRCode?" +
				"authToken=" + URLEncoder.encode(authToken.getAuthToken(), "utf-8") +
				"&uhid=" + URLEncoder.encode(authToken.getUhid(), "utf-8") +
				"&clientId=" + URLEncoder.encode(authToken.getClientId(), "utf-8") +
				"&cardType=" + cardType +
				"&size=300";
			ImageView qr = (ImageView) findViewById(R.id.viewQRCode);
	        showImage(qr, qrCodeUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
