package com.elnono.cardsharing.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnono.cardsharing.ActionBar;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The signed-in user's card. The action bar leads to the editor, and Share to the share screens.
 */
public class ViewCardActivity extends AppActivity implements View.OnClickListener {

	/** The "card_type" extra for each entry of R.array.share_card_types. */
	private static final String[] CARD_TYPES = { "both", "home", "work" };

	/** Fields shown in the card's header rather than as rows. */
	private static final List<String> HEADER_FIELDS = Arrays.asList("fullName", "firstName",
			"lastName", "jobTitle", "company", "homePhotoURL", "workPhotoURL");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_card);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.addActionTextItem(R.string.edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ViewCardActivity.this, EditCardActivity.class));
				finish();
			}
		});
		findViewById(R.id.btnShare).setOnClickListener(this);

		JSONObject contact = ((App) getApplication()).getContact();
		if (contact == null) {
			return;
		}
		((TextView) findViewById(R.id.full_name)).setText(contact.optString("fullName"));
		((TextView) findViewById(R.id.job_title)).setText(contact.optString("jobTitle"));
		((TextView) findViewById(R.id.company)).setText(contact.optString("company"));

		// The home photo is preferred over the work photo, as on the other screens.
		String photoUrl = contact.optString("homePhotoURL");
		if (photoUrl.length() == 0) {
			photoUrl = contact.optString("workPhotoURL");
		}
		ImageView photo = (ImageView) findViewById(R.id.profile_photo);
		if (photoUrl.length() > 0) {
			showImage(photo, photoUrl + "?size=70&style=square");
		}
		else {
			photo.setImageResource(R.drawable.silhouette_70d);
		}

		// One row per other non-empty field, labelled from its name: "homePhone1" shows as
		// "Home Phone", "im_workSkype1" as "Work Skype".
		LinearLayout fields = (LinearLayout) findViewById(R.id.card_fields);
		Iterator<String> keys = contact.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = contact.optString(key);
			if (HEADER_FIELDS.contains(key) || value.length() == 0) {
				continue;
			}
			View row = getLayoutInflater().inflate(R.layout.view_card_field, fields, false);
			String label = StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(
					key.replaceAll("^im_|\\d+$", "")), ' ');
			((TextView) row.findViewById(R.id.field_label)).setText(StringUtils.capitalize(label));
			((TextView) row.findViewById(R.id.field_value)).setText(value);
			fields.addView(row);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnShare:
			doShare();
			break;
		}
	}

	/**
	 * Asks how to share (by email or by QR code), then which info.
	 */
	public void doShare() {
		new AlertDialog.Builder(this).setTitle(R.string.share_how)
				.setItems(R.array.share_methods, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chooseCardType(which == 0 ? ShareCardViaEmailActivity.class
								: ShareCardViaQRCodeActivity.class);
					}
				}).show();
	}

	private void chooseCardType(final Class<?> shareActivity) {
		new AlertDialog.Builder(this).setTitle(R.string.share_what)
				.setItems(R.array.share_card_types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(ViewCardActivity.this, shareActivity)
								.putExtra("card_type", CARD_TYPES[which]));
					}
				}).show();
	}
}
