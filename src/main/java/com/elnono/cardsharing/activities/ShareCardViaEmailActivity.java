/*
 * Lets the user build a list of recipient email addresses and posts it, with the card type and
 * session, to a sharing endpoint. Addresses can be typed, chosen from autocomplete suggestions
 * drawn from the device's email contacts, or picked in ABPickerActivity. Every path into the list
 * goes through addRecipient, which skips case-insensitive duplicates and reveals the recipients
 * pane. Deleting the last entry hides the pane again, and the send button is enabled only while
 * the pane is shown. When the server reports success, the sent-card animation activity is started.
 */
package com.elnono.cardsharing.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.HttpPost;
import com.elnono.api.ElnonoSession;
import com.elnono.cardsharing.R;
import com.elnono.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/*
 * To allow the user to share their contact card from within the app to other users
 * via email
 */
public class ShareCardViaEmailActivity extends AppActivity {

	private static final String TAG = "ShareCardViaEmailActivity";
	/**
	 * Endpoint that receives the share request built in postRequestToShareEmail.
	 */
	private static final String SHARE_EMAIL_SERVER_URL = "https://www.cardshare.example/bizCard/shareContactCardByAuthSession";
	private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
	        "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"
	);

	// Xml layout components
	private Button mSendCardButton;
	private Button mCancel;
	private TextView mEmptyRecipientsText;
	private LinearLayout mRecipientsPane;
	private ListView mRecipientsListView;
	private AutoCompleteTextView mRecipientInput;
	/**
	 * Backed by mRecipientsList, so edits to that list reach the ListView only after
	 * notifyDataSetChanged.
	 */
	private CustomRecipientListAdapter mRecipientsDataAdapter;
	private Cursor mContactsCursor = null;
	private ImageButton mPickerButton;
	
	// Other variables
	private ArrayList<HashMap<String, Object>> mRecipientsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Read from the launching intent's "card_type" extra and sent unchanged as the cardType post
	 * field.
	 */
	private String mCardType = null;

	//constants
	private static final int ABPICKER = 1;
	private boolean mHasABContacts = true;		// per default we assume that the user has AB contacts

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_card_via_email);

		// get intent bundle
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras returns null otherwise and
		// this line would throw.
		mCardType = extras.getString("card_type");

		// initialize variables
		mCancel = (Button) findViewById(R.id.button_cancelSendCard);
		mSendCardButton = (Button) findViewById(R.id.button_sendCard);
		mRecipientInput = (AutoCompleteTextView) findViewById(R.id.autocomplete_recipient);
		mEmptyRecipientsText = (TextView) findViewById(R.id.text_emptyShareCardList); 
		mRecipientsPane = (LinearLayout) findViewById(R.id.layout_recipients);
		mRecipientsListView =  (ListView) findViewById(R.id.list_recipients);
		mRecipientsDataAdapter = new CustomRecipientListAdapter(this, R.layout.recipient_list_item, mRecipientsList);
		
		// the send button stays disabled until a recipient is added
		mSendCardButton.setEnabled(false);
		// An alpha of 100 out of 255 dims the button so it looks disabled. showRecipientsPane and
		// hideRecipientsPane switch between 255 and 100 together with the enabled state.
		mSendCardButton.getBackground().setAlpha(100);

		//Hide the soft keyboard when any view other than the autocomplete
		//gets focus or is touched
		ArrayList<View>viewsToFocusOn = new ArrayList<View>();
		viewsToFocusOn.add(mSendCardButton);
		viewsToFocusOn.add(mCancel);
		viewsToFocusOn.add(mRecipientsPane);
		viewsToFocusOn.add(mRecipientsListView);
		
		// Each of the four views gets the same pair of listeners. The activity reference is
		// captured so the listeners can look up the currently focused view whose window token the
		// keyboard is hidden from.
		for( int i=0; i<viewsToFocusOn.size(); i++){
			View view = viewsToFocusOn.get(i);
			final ShareCardViaEmailActivity activity = this;
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if( hasFocus && mgr != null){
						mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}
				}
			});
			// Returning false leaves the touch unconsumed, so the buttons still get their clicks
			// after the keyboard is hidden.
			view.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if( mgr != null ){
						mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );	
					}
					return false;
				}
			});
		}
		

		// pressing enter adds the typed address as a recipient
		mRecipientInput.setOnKeyListener(new View.OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press adds one recipient. A valid address
				// returns true and consumes Enter. An invalid one shows a toast and falls through
				// to return false, which leaves Enter to the view's default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						String l_recipientEmail = mRecipientInput.getText().toString();						
						if(isValidEmail(l_recipientEmail)) {
							addRecipient(l_recipientEmail);
							return true;
						} else {
							Toast toastMsg = Toast.makeText(getApplicationContext(), "Email invalid, please correct", Toast.LENGTH_LONG);
							toastMsg.setGravity(Gravity.BOTTOM, 0, 400);
							toastMsg.show();
						}
						break;
					default:
						break;
					}
				}
				return false;
			}

		});

		// The add button runs the same validation as the Enter key, and addRecipient clears the
		// input only when the add succeeds.
		ImageButton l_addRecipient = (ImageButton) findViewById(R.id.button_addRecipient);
		l_addRecipient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String l_recipientEmail = mRecipientInput.getText().toString();
				if( !isValidEmail(l_recipientEmail)) {
					Toast toastMsg = Toast.makeText(getApplicationContext(), "Email invalid, please correct", Toast.LENGTH_LONG);
					toastMsg.setGravity(Gravity.BOTTOM, 0, 400);
					toastMsg.show();
				} else {
					addRecipient(l_recipientEmail);
				}
			}
		});


		// if cancel button tapped, close this screen
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				return;
			}
		});

		// If they hit the send button, commence email procedure
		mSendCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The request runs inside this click handler, and the activity finishes right
				// after it whether or not the post succeeded. On success, postRequestToShareEmail
				// has already started the animation activity.
				if(mRecipientsList.size() > 0) {
					postRequestToShareEmail();
				}
				finish();
				return;
			}
		});


		mPickerButton = (ImageButton) findViewById(R.id.button_browseAB);
		mPickerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showABPicker();
			}
		});

		// the list view that shows the recipient list
		mRecipientsListView.setAdapter(mRecipientsDataAdapter);

		// render the autocomplete dynamic list
		mContactsCursor = getContacts();

		// Each cursor row's display name and email columns map, in order, to the two text views of
		// the suggestion layout.
		String[] columns = new String[] {
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA,
		};

		int[] to = new int[] {
				R.id.displayName,
				R.id.email,
		};

		// The adapter also serves as the item-click listener, so tapping a suggestion adds that
		// contact directly.
		CustomSimpleCursorAdapter autocompleteCursorAdapter = new CustomSimpleCursorAdapter(this, R.layout.recipient_autocomplete_item, mContactsCursor, columns, to);
		mRecipientInput.setAdapter(autocompleteCursorAdapter);
		mRecipientInput.setOnItemClickListener(autocompleteCursorAdapter);

		// on text change
		mRecipientInput.addTextChangedListener(new TextWatcher() {

		
			@Override
			public void afterTextChanged(Editable textResult) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
				Log.w("InputTest", s.length() + " : " + start+ " : "+before+ " : "+count);
				
				// The address-book picker button is shown only while the input is empty. Typing
				// "a" hides it, and deleting that character brings it back.
				if(s.length() == 0 ) {
					mPickerButton.setVisibility(View.VISIBLE);
					
				}
				else {
					mPickerButton.setVisibility(View.GONE);
				}					
			}
		});
	}

	// method to show the recipient pane and hide the empty text message
	private void showRecipientsPane() {
		mEmptyRecipientsText.setVisibility(View.GONE);
		mRecipientsPane.setVisibility(View.VISIBLE);
		mSendCardButton.setEnabled(true);
		mSendCardButton.getBackground().setAlpha(255);
	}

	// method to hide the recipient pane and show the empty text message
	private void hideRecipientsPane() {
		mRecipientsPane.setVisibility(View.GONE);
		mEmptyRecipientsText.setVisibility(View.VISIBLE);
		mSendCardButton.setEnabled(false);
		mSendCardButton.getBackground().setAlpha(100);
	}

	// method to determine if the recipient pane is showing or not
	private boolean isRecipientsPaneShowing() {
		return mRecipientsPane.getVisibility() == View.VISIBLE;
	}

	private void clearAllRecipients() {
		// clear the mRecipientsList
		mRecipientsList.clear();
	}

	// method to add an email address to the recipients list
	public boolean addRecipient(String email) {
		// A typed address also serves as its own display name. Because the two strings are then
		// equal, the list row leaves its email line blank.
		HashMap<String, Object> recipient = new HashMap<String, Object>();
		recipient.put("email", email);
		recipient.put("displayName", email);
		return addRecipient(recipient);
	}

	public boolean addRecipient(HashMap<String, Object> recipient) {
		// This overload reports duplicates with a toast. The picker path calls the three-argument
		// form with false to skip them silently.
		return addRecipient(recipient, true);
	}

	// method to add an email address to the recipients list
	public boolean addRecipient(HashMap<String, Object> recipient, boolean showAlreadyExistsError) {
		if( !recipientExists(recipient.get("email").toString())) {
			mRecipientInput.setText("");
			mRecipientsList.add(recipient);
			mRecipientsDataAdapter.notifyDataSetChanged();
			// The pane is revealed on the first add, and revealing it also enables the send
			// button.
			if(!isRecipientsPaneShowing()) {
				showRecipientsPane();
			}
			return true;
		} else {
			if(showAlreadyExistsError) {
				Toast toastMsg = Toast.makeText(getApplicationContext(), R.string.already_exists, Toast.LENGTH_LONG);
				toastMsg.setGravity(Gravity.BOTTOM, 0, 400);
				toastMsg.show();
			}
			return false;
		}
	}


	// method called when list item delete button tapped
	public boolean deleteRecipient(String email) {
		// This lookup compares exactly, with case, unlike recipientExists. A miss gives -1 and
		// nothing is removed.
		int id = getRecipientIdByEmail(email);
		if(id >= 0) {
			return deleteRecipient(id);
		} else {
			return false;
		}

	}

	public boolean deleteRecipient(int id) {
		try {
			// An index outside 0 to size-1 makes remove throw IndexOutOfBoundsException, which is
			// reported as false.
			mRecipientsList.remove(id);
			mRecipientsDataAdapter.notifyDataSetChanged();
			// Removing the last entry hides the pane, which also disables and dims the send
			// button.
			if(mRecipientsList.size() == 0) {
				hideRecipientsPane();
				clearAllRecipients();
			}
			return true;
		} catch (IndexOutOfBoundsException ex) {
			return false;
		}
	}


	// a method to quickly search to see if an email/recipient already exists in the list
	public boolean recipientExists(String email) {
		// Linear scan with a case-insensitive comparison. It returns at the first match and logs
		// each comparison.
		int len = mRecipientsList.size();
		for(int i = 0; i < len; i++) {
			HashMap<String, Object> recipient = mRecipientsList.get(i);
			Log.d(TAG, recipient.get("email").toString() + " --- " + email);
			if(recipient.get("email").toString().equalsIgnoreCase(email)) {
				Log.d(TAG, email + " found");
				return true;
			}
		}
		return false;
	}

	// a method to get the array id of a given recipient
	public int getRecipientIdByEmail(String email) {
		// -1 is the not-found result that deleteRecipient(String) checks for.
		int id = -1;
		int len = mRecipientsList.size();
		for(int i = 0; i < len; i++) {
			HashMap<String, Object> recipient = mRecipientsList.get(i);
			if(recipient.get("email").toString().equals(email)) {
				return i;
			}
		}
		return id;
	}

	private void postRequestToShareEmail() {
		int len;

		if(mRecipientsList.size() > 0) {
			BetterHttp.setUserAgent("Elnono");
			HttpPost httpPost = new HttpPost(BetterHttp.getHttpClient(), SHARE_EMAIL_SERVER_URL, BetterHttp.getDefaultHeaders());
			Context context = getApplicationContext() ;
			// Util receives the application context only when it has none yet, before
			// Util.getDeviceID is called below.
			if(Util.getContext() == null) {
				Util.setContext(context);
			}
			// loop over recipients list to get csv list
			len = mRecipientsList.size();
			String l_recipientPostVar = "";
			for(int i = 0; i < len; i++) {
				HashMap<String, Object> recipient = mRecipientsList.get(i);
				l_recipientPostVar = l_recipientPostVar.concat("," + recipient.get("email").toString());
			}

			// set post data
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("clientId",   "elnono");
			data.put("cardType", mCardType);
			// authSession is whatever ElnonoSession currently holds.
			data.put("authSession", ElnonoSession.getInstance().get());
			data.put("emails", l_recipientPostVar);
			// send the request and parse the response

			try {
				// Fixed client and device descriptors are added after the map fields. ver is the
				// installed package's versionCode. getPackageInfo can throw NameNotFoundException,
				// which the generic catch below handles.
				httpPost.data(data)
				.data("type", "stats")
				.data("method", "post")
				.data("ClientType", "Elnono")
				.data("OS", "android_" + android.os.Build.VERSION.RELEASE)
				.data("device_type", android.os.Build.BRAND + "_" + android.os.Build.DEVICE + "_" + android.os.Build.MODEL)
				.data("device_id", Util.getDeviceID())
				.data("ver", Integer.toString(context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode))
				;
				// The reply must hold a "response" object with integer "code" and "numSent". A
				// missing key throws, and the catch shows the same error toast.
				JSONObject shareCardResponse = httpPost.send().getResponseBodyAsJson().getJSONObject("response");
				Log.d(TAG, "JSON response: " + shareCardResponse);

				// Success needs both a code equal to 200 and a numSent above zero. A 200 reply
				// with numSent 0 still shows the error toast.
				if(shareCardResponse.getInt("code") == HttpStatus.SC_OK && shareCardResponse.getInt("numSent") > 0) {
					// great success!
					// go to the sent animation
					Intent intent = new Intent(this, SendingAnimationActivity.class);
					startActivity(intent);
					finish();
				} else {
					// card failure!
					Toast toastMsg = Toast.makeText(getApplicationContext(), "** Error sending card, please try again later **", Toast.LENGTH_LONG); 
					toastMsg.setGravity(Gravity.BOTTOM, 0, 400);
					toastMsg.show();
				}
			} catch( Exception e) {
				// Network, parse and package lookup failures all end here with the same toast, and
				// the screen stays open.
				e.printStackTrace();
				Toast toastMsg = Toast.makeText(getApplicationContext(), "** Error sending card, please try again later **", Toast.LENGTH_LONG);
				toastMsg.setGravity(Gravity.BOTTOM, 0, 400);
				toastMsg.show();
			}
		} else {
			Log.d(TAG, "postRequestToShareEmail() called with no recipients to send to");
		}
	}

	public void showABPicker() {
		Intent intent = new Intent(this, ABPickerActivity.class);
		// The request code lets onActivityResult tell picker results apart from other results.
		startActivityForResult(intent, ABPICKER);
	}    

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ABPICKER:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> pickerContacts = (ArrayList<HashMap<String, Object>>) data.getExtras().get("contacts");
				Log.d(TAG, pickerContacts.toString());

				int len = pickerContacts.size();
				for(int i = 0; i < len; i++) {
					// Passing false skips addresses already listed, with no toast for each
					// duplicate.
					addRecipient(pickerContacts.get(i), false);
				}
			}
			break;
		}
	}

	private boolean isValidEmail(String email) {
		Matcher matcher  = EMAIL_ADDRESS_PATTERN.matcher(email);
		return matcher.matches();
	}

	private Cursor getContacts() {
		// Run query
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				BaseColumns._ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA1,
		};

		// Only Data rows of the email MIME type are returned, so each row is one address, and a
		// contact with two addresses appears twice.
		String selection = Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'";

		// Get all email ContactsContract.Contacts
		String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// managedQuery hands the cursor's lifecycle to this activity.
		Cursor cursor = managedQuery(uri, projection, selection, null, sortOrder);		

		// moveToFirst reports whether any row exists. The flag records the result, and the picker
		// button is explicitly enabled when there is at least one row.
		if(!cursor.moveToFirst()) {
			// no AB entries
			mHasABContacts = false;
		} else {
			mHasABContacts = true;
			mPickerButton.setEnabled(true);
		}

		return cursor;
	}

	/*
	 * Listen to clicks on the Autocomplete list items
	 */
	public class CustomSimpleCursorAdapter 
	extends SimpleCursorAdapter 
	implements AdapterView.OnItemClickListener {

		/**
		 * Same projection and sort order as getContacts, so filtered cursors expose the columns
		 * that the view binding and convertToString read.
		 */
		private final String[] projection = new String[] {
				BaseColumns._ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA1,
		};
		private final String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		private ContentResolver mContent;

		public CustomSimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			mContent = context.getContentResolver();
		}

		@Override
		public String convertToString(Cursor cursor) {
			// A chosen suggestion puts the row's email, not the name, into the input.
			final int column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA);
			final String email = cursor.getString(column);
			return email;
		}

		@Override
		public void onItemClick(AdapterView<?> autocompleteList, View view, int position, long id) {
			// Get the cursor and move to the clicked item
			final Cursor contact = (Cursor) autocompleteList.getItemAtPosition(position);
			final String name = contact.getString(contact.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			final String email = contact.getString(contact.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

			//Preps input for a new entry.
			mRecipientInput.clearComposingText();
			mRecipientInput.dismissDropDown();
			HashMap<String, Object> recipient = new HashMap<String, Object>();
			recipient.put("displayName", name);
			recipient.put("email", email);
			// Goes through the toast-reporting overload, so picking an address already listed
			// shows the duplicate message.
			addRecipient(recipient);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// If a filter query provider is set, it takes over the filtering entirely.
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}

			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				// The constraint is upper-cased and given a trailing *, so "jo" becomes "JO*".
				// GLOB then matches any upper-cased name or email that starts with JO.
				final String arg = new StringBuilder(constraint.toString().toUpperCase()).append("*").toString();

				buffer = new StringBuilder();
				// Checks that the display name and email are not null
				buffer.append(ContactsContract.Data.DISPLAY_NAME);
				buffer.append(" IS NOT NULL AND ");
				buffer.append(ContactsContract.CommonDataKinds.Email.DATA);
				buffer.append(" IS NOT NULL AND ");

				// GLOB is case sensitive, so both columns are compared in upper case
				buffer.append("(UPPER(");
				buffer.append(ContactsContract.Data.DISPLAY_NAME);

				// glob for name
				buffer.append(") GLOB ? OR ");
				buffer.append("UPPER(");
				buffer.append(ContactsContract.CommonDataKinds.Email.DATA);

				// glob for email
				buffer.append(") GLOB ?)");
				buffer.append(" AND " + Data.MIMETYPE + "='"
						+ Email.CONTENT_ITEM_TYPE + "'");

				args = new String[] { arg, arg };
			}

			// With a null constraint, no selection or arguments are passed to the query.
			return mContent.query(ContactsContract.Data.CONTENT_URI, projection, buffer == null ? null : buffer.toString(), args, sortOrder);
		}
	}

	// Custom recipient list item adapter
	public class CustomRecipientListAdapter extends ArrayAdapter<HashMap<String, Object>> {
		
		public CustomRecipientListAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, Object>> recipients) {
			super(context, textViewResourceId, recipients);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 
			// Rows are read from mRecipientsList by position, the same list given to the
			// superclass constructor.
			final String displayName = mRecipientsList.get(position).get("displayName").toString();
			final String email = mRecipientsList.get(position).get("email").toString();
			
			// Create all the objects we need to work with
			final int l_index=position;
			View row = convertView;
			
			// A recycled row is reused when one is offered; otherwise a new one is inflated from
			// recipient_list_item.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.recipient_list_item, parent, false);
			}

			TextView displayNameField = (TextView) row.findViewById(R.id.displayName);
			displayNameField.setText(displayName);
			
			TextView emailField = (TextView) row.findViewById(R.id.email);
			// The email line is left blank when it equals the display name, as for typed
			// addresses.
			emailField.setText((displayName.equals(email))?"":email);
			
			ImageButton l_deleteButton = (ImageButton) row.findViewById(R.id.delete);
			// The listener is replaced on every bind, so a recycled row deletes the position it
			// currently shows.
			l_deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteRecipient(l_index);
				}
			});
	    
			return row;
		}
}

}
