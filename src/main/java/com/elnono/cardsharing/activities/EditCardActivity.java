/*
 * Lets the user edit their own contact card. On create it loads the contact JSON from the App
 * object in a background task, fills basic text fields from a fixed id-to-field map, and builds
 * repeating rows for the phone, email, address and IM groups. Photo changes from the gallery, the
 * camera or removal go straight to the contact service as SetUserContactInfo requests, and the
 * image view is then refreshed. Done reads the views back into a contact JSON through getCard
 * (basic, photo, then dynamic fields), saves it, reloads the stored card into App and opens the
 * view screen. mViewMap is filled only when the load task's after() runs, and serialization reads
 * from it.
 */
package com.elnono.cardsharing.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.droidfu.concurrent.BetterAsyncTask;
import com.github.droidfu.util.FuLinkedMap;
import com.github.droidfu.util.FuMap;
import com.github.droidfu.widgets.WebImageView;
import com.elnono.api.ElnonoApiRequest;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppHttp;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.models.Card;
import com.elnono.util.Base64;
import com.elnono.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for Done, Cancel and each row's add, remove and type buttons, and
 * onClick dispatches on the view id.
 */
public class EditCardActivity extends AppActivity implements OnClickListener {

	private static final String TAG = "EditCardActivity";

	/**
	 * Camera captures are written to this file under TEMP_DIR_PATH on external storage.
	 * launchCamera deletes any earlier copy, and uploadPhoto reads the file back when the result
	 * intent carries no data URI.
	 */
	private static final String TEMP_PIC_FILE = "CardboxTempPic.tmp";

	private static final String TEMP_DIR_PATH = "/tmp/";

	/**
	 * Describes one repeating group on screen. label heads the group, hint and inputType apply to
	 * each value row, a lines value above 1 makes rows multi-line, defaultType is the key given to
	 * new rows, and fieldTypes maps each model key to its label and maximum count.
	 */
	class DynaFieldGroup {
		String label;
		String hint;
		int inputType;
		int lines;
		String defaultType;
		Map<String, DynaFieldType> fieldTypes;

		public DynaFieldGroup(String label, String hint, int inputType,
				int lines, String defaultType,
				Map<String, DynaFieldType> fieldTypes) {
			super();
			this.label = label;
			this.hint = hint;
			this.inputType = inputType;
			this.lines = lines;
			this.defaultType = defaultType;
			this.fieldTypes = fieldTypes;
		}
	}

	/**
	 * count is how many values the model keeps for this key. A count of 1 stores the value under
	 * the bare key, and larger counts use the key plus a 1-based index, such as homePhone1 and
	 * homePhone2.
	 */
	class DynaFieldType {
		String label;
		int count;

		public DynaFieldType(String label, int count) {
			this.label = label;
			this.count = count;
		}
	}

	// @formatter:off
	/** Mapping between layout ids and edit views */
	protected FuMap<Integer, EditText> mViewMap = new FuMap<Integer, EditText>();
	/** Mapping between layout ids and model field names */
	protected FuMap<Integer, String> mBasicFieldMap = new FuMap<Integer, String>()
			.set(R.id.editFullName, "fullName").set(R.id.editCompany, "company")
			.set(R.id.editJobTitle, "jobTitle").set(R.id.editBirthday, "birthday")
			.set(R.id.editHomeWebpage, "homeWebPage").set(R.id.editWorkWebpage, "workWebPage");
	/** Mapping between dynafield groups and model field info */
	protected FuMap<Integer, DynaFieldGroup> mDynaFieldMap = new FuMap<Integer, DynaFieldGroup>()
			.set(
					R.id.grpPhone,
					new DynaFieldGroup("Phone", "Phone Number", InputType.TYPE_CLASS_PHONE, 1, "homePhone",
                            new FuLinkedMap<String, DynaFieldType>()
                                    .set("homePhone", new DynaFieldType("Home", 2))
                                    .set("homeMobile", new DynaFieldType("Home Mobile", 1))
                                    .set("homeFax", new DynaFieldType("Home Fax", 1))
                                    .set("workPhone", new DynaFieldType("Work", 2))
                                    .set("workMobile", new DynaFieldType("Work Mobile", 1))
                                    .set("workFax", new DynaFieldType("Work Fax", 1))
                                    .set("workPager", new DynaFieldType("Work Pager", 1))
					)).set(
							R.id.grpEmail,
							new DynaFieldGroup("Email", "Email address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 1, "homeEmail",
									new FuLinkedMap<String, DynaFieldType>()
											.set("homeEmail", new DynaFieldType("Home", 3))
											.set("workEmail", new DynaFieldType("Work", 3))
					)).set(R.id.grpAddress,
							new DynaFieldGroup("Address", "Postal address", InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, 3, "homeAddress",
									new FuLinkedMap<String, DynaFieldType>()
											.set("homeAddress", new DynaFieldType("Home", 1))
											.set("workAddress", new DynaFieldType("Work", 1)))
					).set(
							R.id.grpIM,
							new DynaFieldGroup("IM", "Instant msg", InputType.TYPE_NULL, 3, "im_workAOL",
									new FuLinkedMap<String, DynaFieldType>()
                                            .set("im_workAOL", new DynaFieldType("AOL (work)", 10))
                                            .set("im_workICQ", new DynaFieldType("ICQ (work)", 10))
                                            .set("im_workMSN", new DynaFieldType("MSN (work)", 10))
                                            .set("im_workSkype", new DynaFieldType("Skype (work)", 10))
                                            .set("im_workGTalk", new DynaFieldType("GTalk (work)", 10))
                                            .set("im_workYahoo", new DynaFieldType("Yahoo (work)", 10))
                                            .set("im_workJabber", new DynaFieldType("Jabber (work)", 10))
                                            .set("im_homeAOL", new DynaFieldType("AOL (home)", 10))
                                            .set("im_homeICQ", new DynaFieldType("ICQ (home)", 10))
                                            .set("im_homeMSN", new DynaFieldType("MSN (home)", 10))
                                            .set("im_homeSkype", new DynaFieldType("Skype (home)", 10))
                                            .set("im_homeGTalk", new DynaFieldType("GTalk (home)", 10))
                                            .set("im_homeYahoo", new DynaFieldType("Yahoo (home)", 10))
                                            .set("im_homeJabber", new DynaFieldType("Jabber (home)", 10))
							)
					);
	/**
	 * Convenience reference to Birthday edit view
	 */
	protected EditText mEditBirthday;
	/**
	 * Convenience reference to JobTitle edit view
	 */
	protected EditText mEditJob;
	/**
	 * The birthday field using the verbose READABLE date format (MMM d).
	 */
	protected DateFormat mDateFormat = new SimpleDateFormat("MMM d");

	/**
	 * Birthday day
	 */
	protected int mBirthdayDay;
	/**
	 * Birthday month
	 */
	protected int mBirthdayMonth;
	/**
	 * Birthday year
	 */
	protected int mBirthdayYear;
	/** 
	 * True if the card contact has a photo
	 */
	protected boolean mHasPhoto;

	/**
	 * Done and Cancel are bound right away, while the form is built only after the background load
	 * finishes. Until then mViewMap stays empty and the groups have no rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_card);
		
		//hides keyboard until user taps on a text field
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The contact is read off the UI thread and the views are filled in after() on the UI
		// thread. Any exception shows an error dialog whose button closes the activity.
		new BetterAsyncTask<Void, Void, JSONObject>(this) {
			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
				newAlertDialog(R.string.error, R.string.error_loading_card, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}

			@Override
			protected JSONObject doCheckedInBackground(Context context, Void... params) throws Exception {
				// A null contact would throw in toString below and be routed to handleError.
				App app = (App) getApplication();
				JSONObject contact = app.getContact();
				Log.d(TAG, "json: " + contact.toString());
				return contact;
			}

			@Override
			protected void after(Context context, JSONObject contact) {

				// The API keeps dates as yyyyMMdd and the form shows them as "MMM d". For example,
				// "00001225" parses to December 25 and is displayed as "Dec 25", and the year is
				// not shown.
				final DateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd");

				// populate basic fields
				for (Entry<Integer, String> entry : mBasicFieldMap.entrySet()) {
					// Each basic field's EditText is cached in mViewMap under its layout id, and
					// serializeBasicFields later reads from this map instead of looking the views
					// up again.
					int id = entry.getKey();
					String fieldName = entry.getValue();

					EditText view = (EditText) findViewById(id);
					mViewMap.put(id, view);

					// Date fields are recognised by the datetime input class set in the layout,
					// not by field name. Only those fields get the picker handlers and the date
					// conversion.
					boolean isDateField = (view.getInputType() & InputType.TYPE_CLASS_DATETIME) != 0;
					if (isDateField) {

						view.setOnClickListener(new OnClickListener() {

							public void onClick(View view) {
								showDatePicker((EditText) view);
							}

						});

						// The focus listener also opens the picker, so reaching the field by focus
						// shows the dialog as well as a tap does.
						view.setOnFocusChangeListener(new OnFocusChangeListener() {

							public void onFocusChange(View view, boolean hasFocus) {
								if (hasFocus)
									showDatePicker((EditText) view);
							}
						});

					}
					// optString without a default returns an empty string for an absent key, so a
					// missing field shows empty. An empty birthday fails to parse and also ends up
					// empty.
					String fieldVal = contact.optString(fieldName);
					if (fieldVal != null) {
						if (isDateField) {
							try {
								Date date = apiDateFormat.parse(fieldVal);
								fieldVal = mDateFormat.format(date);
							} catch (ParseException e) {
								fieldVal = "";
									// can't do much here...
							}
						}
						view.setText(fieldVal);
					}
				}

				// photo
				WebImageView view = (WebImageView)findViewById(R.id.editHomePhotoURL);
				// A tap opens the same context menu as a long press, and the chosen action is
				// handled in onContextItemSelected.
				registerForContextMenu(view);
				view.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						openContextMenu (v);
					}
				});
				// An absent homePhotoURL gives an empty string, which makes displayPhoto show the
				// default image.
				displayPhoto(view, contact.optString("homePhotoURL"));

				// populate dynafields
				for (Entry<Integer, DynaFieldGroup> entry : mDynaFieldMap.entrySet()) {
					
					int id = entry.getKey();
					DynaFieldGroup group = entry.getValue();
					// The group container holds the header label and the add button, and item rows
					// are appended after them.
					ViewGroup groupView = (ViewGroup) findViewById(id);
					TextView label = (TextView) groupView.findViewById(R.id.txtDynaLabel);
					label.setText(group.label);
					
					LayoutInflater inflater = LayoutInflater.from(context);
					boolean added = false;
					
					// fieldTypes is a linked map, so rows appear in the declared order, for
					// example every home phone key before the work ones.
					for (Entry<String, DynaFieldType> fieldTypeEntry: group.fieldTypes.entrySet()) {
						
						String typeName = fieldTypeEntry.getKey();
						DynaFieldType fieldType = fieldTypeEntry.getValue();
						int fieldTypeCount = fieldType.count;
						for (int i = 1; i <= fieldTypeCount; i++) {
							
							// Example: homePhone has a count of 2, so homePhone1 and then
							// homePhone2 are read, while homeFax has a count of 1 and is read as
							// "homeFax". The null default makes an absent key return null. The
							// loop stops at the first missing index, so homePhone2 is not shown
							// when homePhone1 is absent.
							String fieldValue = contact.optString(fieldTypeCount == 1 ? typeName : typeName + i, null);
							if (fieldValue == null) break;

							addDynaField(inflater, groupView, group, typeName, 
									fieldType, fieldValue);
							added = true;
						}
					}

					// A group with no stored values still gets one empty row of the default type,
					// so the user has a field to type into.
					if (!added) {
						addDynaField(inflater, groupView, group, group.defaultType, 
								group.fieldTypes.get(group.defaultType), "");
					}
				}

			}
		}.execute();

		// bind toolbar button handlers
		findViewById(R.id.btnDone).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

	}

	// hides the soft keyboard when a touch ends outside the text fields
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only a touch-up can hide the keyboard. The event is always passed to super afterwards,
		// so normal dispatch goes on.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_UP:
				ArrayList<EditText> textFields = getEditTextFields();
				// getEditTextFields never returns null. When outerLayout has no direct EditText
				// children the list is empty, and every touch-up then hides the keyboard.
				if (textFields != null && textFields.size() > 0)
				{
				    boolean clickIsOutsideEditTexts = true;

				    for (int idx = 0; idx < textFields.size(); idx++)
				    {
				    	// Raw screen coordinates are tested against each field's on-screen bounds.
				    	if (Util.isPointInsideView(ev.getRawX(), ev.getRawY(), textFields.get(idx)))
				    	{
				    		clickIsOutsideEditTexts = false;
				    		break;
				    	}
				    }

				    if (clickIsOutsideEditTexts)
				    	Util.hideSoftKeyboard(EditCardActivity.this);
				}
				else
					Util.hideSoftKeyboard(EditCardActivity.this);
				break;
		}

		return super.dispatchTouchEvent(ev);
	}
    
    /**
     * Only the direct children of outerLayout are checked, so EditTexts nested inside inner
     * layouts or dynamic rows are not in the list.
     */
    private ArrayList<EditText> getEditTextFields()
    {
    	ArrayList<EditText> myEditTextList = new ArrayList<EditText>();
       
    	LinearLayout myLayout = (LinearLayout) findViewById(R.id.outerLayout);
    	
    	for( int i = 0; i < myLayout.getChildCount(); i++)
        {
    		if(myLayout.getChildAt(i) instanceof EditText) {

    			myEditTextList.add((EditText) myLayout.getChildAt(i));
    		}
        }
    	
    	return myEditTextList;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// All three items use the photo view's id as their item id, so a choice is told apart by
		// its title. "Remove photo" appears only while mHasPhoto is set by displayPhoto.
		menu.setHeaderTitle("Select Photo");
		menu.add(0, v.getId(), 0, "Gallery");
		menu.add(0, v.getId(), 0, "Camera");
		if (mHasPhoto)
			menu.add(0, v.getId(), 0, "Remove photo");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Dispatches on the titles given in onCreateContextMenu. Any other item returns false so
		// that other handlers can take it.
		if (item.getTitle() == "Gallery") {
			launchGallery(item.getItemId());
		}
		else if (item.getTitle() == "Camera") {
			launchCamera(item.getItemId());
		}
		else if (item.getTitle() == "Remove photo") {
			deletePhoto(item.getItemId());
		}
		else {
			return false;
		}
	    return true;
	}
	
	/**
	 * These request codes tell gallery results from camera results in onActivityResult.
	 */
	private static final int SELECT_IMAGE = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	
	private void launchGallery(int itemId) {
	    // Opens the system picker over external images, and the chosen image's URI comes back as
	    // the result intent's data.
	    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(photoPickerIntent, SELECT_IMAGE);		
	}
			    
	private void launchCamera(int itemId) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The temp directory is created under the external storage root when it is missing.
		File d = new File(Environment.getExternalStorageDirectory(), TEMP_DIR_PATH);
		if (!d.exists())
			d.mkdirs();
		// delete the old file if it exists
		File f = new File(Environment.getExternalStorageDirectory(), TEMP_DIR_PATH + TEMP_PIC_FILE);
		// Removing the stale file means the file read after capture is the one from this capture.
		if (f.exists())
			f.delete();
		// EXTRA_OUTPUT makes the camera write the full image to the temp file. The result intent
		// can then carry no data URI, and uploadPhoto takes that as the camera case.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TEMP_DIR_PATH + TEMP_PIC_FILE)));
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  // Both request codes lead to uploadPhoto on RESULT_OK, and cancelled results do nothing.
	  switch(requestCode) { 
	  case SELECT_IMAGE:
	    if (resultCode == RESULT_OK)
	    	uploadPhoto(data);
	    break;
	  case CAMERA_PIC_REQUEST:
		if (resultCode == RESULT_OK)
		    uploadPhoto(data);
		break;
	  }
	}
	
	// display the photo in the image view with proper formatting for the API
	private void displayPhoto(WebImageView view, String photoUrl) {
		// The tag keeps the URL as the API gave it, which is what saving sends back.
		view.setTag(photoUrl);
		if (!photoUrl.equals("")) {
			if (!photoUrl.startsWith("http://"))
				photoUrl = "http://" + photoUrl;
			if (photoUrl.contains("?"))
				photoUrl = photoUrl + "&style=square&size=140";
			else
				photoUrl = photoUrl + "?style=square&size=140";
			Log.d(TAG, "displaying photo:" + photoUrl);
			view.setImageUrl(photoUrl);
			view.loadImage();
			// mHasPhoto controls whether "Remove photo" is offered in the context menu.
			mHasPhoto = true;
		}
		else {
			Log.d(TAG, "displaying default photo");
			view.setImageUrl("http://www.cardbox.example/img/silhouette/silhouette_155d.png");
			view.loadImage();
			mHasPhoto = false;
		}
	}
	
	/**
	 * In the background this resolves the image URI, downsamples the image, JPEG-encodes it,
	 * base64-encodes the bytes and sends them as both the home and the work photo. after() then
	 * shows the homePhotoURL from the reply's newContact object.
	 */
	private void uploadPhoto(final Intent imageReturnedIntent) {
		new BetterAsyncTask<Void, Void, Boolean>(this) {
			
			// Carries the server reply from the background step to after(). It stays null when the
			// request fails.
			JSONObject mResponse = null;
			
			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
			}

			@Override
			protected Boolean doCheckedInBackground(Context context, Void... params) throws Exception {				
				Uri selectedImage = null;
				try {
					// Calling getData on a null intent throws, and the throw is caught, so
					// selectedImage stays null and the camera path is taken.
					selectedImage = imageReturnedIntent.getData();
				} catch (NullPointerException e) {
					// do nothing, selectedImage should be null
				}
				// if the result was NULL, then this means that the user just took a photo with their camera
				if (selectedImage == null) {
					// fetch the camera-saved image URI
					File f = new File(Environment.getExternalStorageDirectory(), TEMP_DIR_PATH + TEMP_PIC_FILE);
					try {
						// insertImage copies the temp file into the media store and returns its
						// content URI string. The temp file is then deleted, and the rest of the
						// upload reads from the media store.
						selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null));
						f.delete();
					} catch (FileNotFoundException e) {
						// hopefully this will never happen
						e.printStackTrace();
					}
				}
				try {
					//decode image size
					BitmapFactory.Options o = new BitmapFactory.Options();
				    // This first pass decodes only the width and height and allocates no pixels.
				    o.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(selectedImage);
					BitmapFactory.decodeStream(in, null, o);
					in.close();
					final int REQUIRED_SIZE=400;
				    int width_tmp=o.outWidth, height_tmp=o.outHeight;
				    int scale = 1;
				    // scale becomes the largest power of two that keeps both sides at least 400
				    // px. Example: 3264x2448 halves to 1632x1224 (scale 2), then to 816x612 (scale
				    // 4). It stops there because 306 is below 400, so the image decodes at about
				    // 816x612.
				    while(width_tmp/2 >= REQUIRED_SIZE && height_tmp/2 >= REQUIRED_SIZE) {
				           width_tmp /= 2;
				           height_tmp /= 2;
				           scale *= 2;
				    }
					BitmapFactory.Options o2 = new BitmapFactory.Options();
				    // inSampleSize makes the second decode keep one pixel in each scale-by-scale
				    // block, which gives the reduced bitmap.
				    o2.inSampleSize=scale;
					in = getContentResolver().openInputStream(selectedImage);
					Bitmap bm = BitmapFactory.decodeStream(in, null, o2);
					in.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is compressed as a full-quality JPEG and then base64-encoded as
					// text for the JSON body.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] b = baos.toByteArray();
					String encodedImage = Base64.encodeBytes(b);
					JSONObject data = null;
					try {
						// create the JSONObject body of the request
						// note: this will set both the home and work photos
						data = new JSONObject().put("newHomePhoto", new JSONObject().put("data",
								new JSONObject().put("base64Encoded", encodedImage))).put("newWorkPhoto",
										new JSONObject().put("data", new JSONObject().put("base64Encoded", encodedImage)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Log.d(TAG, "attempting to set photo");
						// The reply is parsed as JSON. IO and JSON errors are only logged, which
						// leaves mResponse null.
						mResponse = new ElnonoApiRequest("member", "SetUserContactInfo", data).send().getResponseBodyAsJson();
						Log.d(TAG, "set photo response:" + mResponse.toString());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Returns true in every case, and after() judges success from mResponse instead.
				return true;
			}

			@Override
			protected void after(Context context, Boolean result) {
				WebImageView view = (WebImageView) findViewById(R.id.editHomePhotoURL);
				try {
					// A null mResponse throws NullPointerException and shows the save-photo toast.
					// A reply without newContact or homePhotoURL throws JSONException and shows
					// the communication toast. The image changes only on success.
					Log.d(TAG, "new photo url:" + mResponse.getJSONObject("newContact").getString("homePhotoURL"));
					displayPhoto(view, mResponse.getJSONObject("newContact").getString("homePhotoURL"));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.error_communicating_server, Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.error_saving_photo, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Clears both photo URLs through the same service call, with the values wrapped in a "contact"
	 * object.
	 */
	private void deletePhoto(int itemId) {
		new BetterAsyncTask<Void, Void, Boolean>(this) {
			
			JSONObject mResponse = null;
			
			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
			}

			@Override
			protected Boolean doCheckedInBackground(Context context, Void... params) throws Exception {
				JSONObject data = null; 
				try {
					data = new JSONObject()
						.put("contact", new JSONObject().put("homePhotoURL","").put("workPhotoURL",""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					mResponse = new ElnonoApiRequest("member", "SetUserContactInfo", data).send().getResponseBodyAsJson();
					Log.d(TAG, "set photo response:" + mResponse.toString());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void after(Context context, Boolean result) {
				WebImageView view = (WebImageView) findViewById(R.id.editHomePhotoURL);
				// mResponse stays null when the request fails; the photo is then kept.
				if (mResponse == null) {
					Toast.makeText(getApplicationContext(), R.string.error_communicating_server, Toast.LENGTH_LONG).show();
					return;
				}
				// Passing "" shows the default image, sets the tag to "" and clears mHasPhoto, so
				// a later save sends an empty homePhotoURL.
				displayPhoto(view, "");
			}
		}.execute();
	}
	
	/**
	 * Called from a group's add button. The group is looked up by the container's id, so the view
	 * passed must be a container registered in mDynaFieldMap. The new row gets the default type
	 * and an empty value.
	 */
	private void addDynaField(ViewGroup groupView) {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		DynaFieldGroup group = mDynaFieldMap.get(groupView.getId());
		addDynaField(inflater, groupView, group, group.defaultType, group.fieldTypes.get(group.defaultType), "");
	}
	
	/**
	 * A removed row is left out of the next save, since serialization walks only the current
	 * children.
	 */
	private void removeDynaField(View item) {
		
		ViewGroup groupView = (ViewGroup)item.getParent();
		groupView.removeView(item);
	}
	
	/**
	 * The button's parent is the row, and the row's parent is the group container whose id selects
	 * the DynaFieldGroup.
	 */
	private void chooseDynaFieldType(final Button button) {
		
		View item = (View)button.getParent();
		ViewGroup groupView = (ViewGroup)item.getParent();
		final DynaFieldGroup group = mDynaFieldMap.get(groupView.getId());
		
		Iterator<String> fieldTypeLabelsIter = IteratorUtils.transformedIterator(
				group.fieldTypes.values().iterator(),
				new Transformer() {
					@Override
					public Object transform(Object fieldType) {
						return ((DynaFieldType)fieldType).label;
					}
				});
		// Labels follow fieldTypes iteration order, so the dialog index `which` matches the same
		// position in keySet. The listener below uses that match to find the chosen model key.
		final String[] items = (String[])IteratorUtils.toArray(fieldTypeLabelsIter, String.class);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select label").setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int which)
			{
				button.setText(items[which]);
				String fieldName = (String)group.fieldTypes.keySet().toArray()[which];
				// The tag holds the model key, and serializeDynamicFields reads this tag, not the
				// button text.
				button.setTag(fieldName);
			}
		}).show();
	}
	
	private void addDynaField(LayoutInflater inflater, ViewGroup groupView, 
			DynaFieldGroup group, String fieldName, DynaFieldType fieldType, String fieldValue) {
		
		// attachToRoot is false so the row takes its layout params from the group but is added
		// explicitly, at the end, below.
		View item = inflater.inflate(R.layout.edit_card_dyna_item, groupView, false);
		// The add button belongs to the group container and is bound again for each row, which
		// leaves the same listener in place.
		groupView.findViewById(R.id.btnDynaAdd).setOnClickListener(this);
		item.findViewById(R.id.btnDynaRemove).setOnClickListener(this);
		item.findViewById(R.id.btnDynaType).setOnClickListener(this);
		
		EditText valueView = (EditText) item.findViewById(R.id.editDynaVal);
		valueView.setText(fieldValue);
		valueView.setHint(group.hint);
		// Multi-line groups get the text class and the multi-line flag OR'd onto the group's type.
		// Address rows, with 3 lines, keep the postal variation. IM rows, with TYPE_NULL, become
		// plain multi-line text.
		if (group.lines > 1) {
			valueView.setInputType(group.inputType | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			valueView.setLines(group.lines);
		}
		else {
			valueView.setInputType(group.inputType);
		}
		
		Button typeView = (Button) item.findViewById(R.id.btnDynaType);
		typeView.setText(fieldType.label);
		// The tag records the row's model key for serialization.
		typeView.setTag(fieldName);

		groupView.addView(item);
	}

	// Show the DatePicker for the EditText field
	public void showDatePicker(final EditText editField) {

		// in order to initialize the picker, we need a date, so we use or
		// create the one we're parsing from the EditText field
		Date date;
		// The picker starts at today's month and day, or at the field's date when the text parses.
		// The year is always the current one, since the display format has no year.
		Calendar cal = Calendar.getInstance();
		// default to current month/day
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		try {
			date = mDateFormat.parse(editField.getText().toString());
			month = date.getMonth();
			day = date.getDate();
		} catch (ParseException e) {
		}
		// order of fields when constructing a date: year month day
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// The Date(int, int, int) constructor counts years from 1900, so 0 means 1900.
				// Only the month and day are formatted, so the picked year is discarded. Example:
				// picking June 3 shows "Jun 3".
				editField.setText(mDateFormat.format(new Date(0, month, day)));
			}

		}, cal.get(Calendar.YEAR), month, day).show();
	}

	/**
	 * Carries a message meant for the user, which doDone shows as-is in a dialog.
	 */
	class ValidationException extends Exception {
		public ValidationException(String string) {
			super(string);
		}
	}

	/**
	 * Converts values in the edit card form into Contact json to update using
	 * contact service
	 */
	public Card getCard() throws JSONException, ValidationException {

		// Serializes in the order basic, photo, dynamic. A ValidationException from the dynamic
		// fields stops the method before any Card is built.
		JSONObject contact = new JSONObject();

		serializeBasicFields(contact);
		serializePhotoFields(contact);
		serializeDynamicFields(contact);

		return new Card(contact);
	}

	public void serializeBasicFields(JSONObject contact) throws JSONException {

		// basic fields
		for (Entry<Integer, String> entry : mBasicFieldMap.entrySet()) {
			int id = entry.getKey();
			String fieldName = entry.getValue();

			// Uses the views cached by the load task, so it needs that task's after() to have run.
			EditText view = mViewMap.get(id);
			String fieldValue = view.getText().toString();

			boolean isDateField = (view.getInputType() & InputType.TYPE_CLASS_DATETIME) != 0;
			if (isDateField) {
				Date date;
				try {
					date = mDateFormat.parse(fieldValue);
				} catch (ParseException e) {
					// An unparseable date, including an empty field, leaves the key out of the
					// contact instead of sending an empty value.
					continue; // fail quietly
				}
				// Example: "Dec 25" parses to month 11 and day 25 and is written as "00001225".
				// Date months start at 0, hence the +1.
				fieldValue = String.format("0000%02d%02d", date.getMonth() + 1, date.getDate());
			}

			contact.put(fieldName, fieldValue);
		}
	}

	public void serializePhotoFields(JSONObject contact) throws JSONException {
		WebImageView view = (WebImageView) findViewById(R.id.editHomePhotoURL);
		// The tag set by displayPhoto holds the URL as received, without the display parameters.
		String fieldValue = (String) view.getTag();
		contact.put("homePhotoURL", fieldValue);		
	}
	
	public void serializeDynamicFields(JSONObject contact) throws JSONException, ValidationException {
		// dynamic fields
		for (Entry<Integer, DynaFieldGroup> entry : mDynaFieldMap.entrySet()) {
			int id = entry.getKey();
			DynaFieldGroup group = entry.getValue();
			ViewGroup groupView = (ViewGroup)findViewById(id);
			int childCount = groupView.getChildCount();
			FuMap<String, Integer> fieldTypeCurCounts = new FuMap<String, Integer>();
			String fieldValue;
			for (int i = 0; i < childCount; i++) {
				View view = groupView.getChildAt(i);
				// Only children with the dynaItem id are value rows, so the header label and the
				// add button are skipped.
				if (view.getId() != R.id.dynaItem)
				{
					continue;
				}
				fieldValue = ((EditText)view.findViewById(R.id.editDynaVal)).getText().toString();
				// Blank rows are neither saved nor counted toward the limit.
				if (StringUtils.isBlank(fieldValue)) continue;
				
				String fieldName = (String) view.findViewById(R.id.btnDynaType).getTag();
				DynaFieldType fieldType = group.fieldTypes.get(fieldName);
				// Counts are kept per key within this group. Example: two "Home" phone rows become
				// homePhone1 and homePhone2, and a third throws because the count is 2. A second
				// "Work Fax" row throws, since workFax allows one value.
				int fieldTypeCurCount = fieldTypeCurCounts.opt(fieldName, 0) + 1;
				if (fieldTypeCurCount > fieldType.count) {
					throw new ValidationException("Sorry, Cardbox only supports " + fieldType.count + " value"
							+ (fieldType.count == 1 ? "" : "s") + " for the " + group.label
							+ " field '" + fieldType.label + "'");
				}
				fieldTypeCurCounts.put(fieldName, fieldTypeCurCount);
				// Single-value keys are stored bare, and the others get the running index, which
				// matches how the load step reads them.
				contact.put((fieldType.count==1 ? fieldName : fieldName+fieldTypeCurCount), fieldValue);
			}
		}
	}

	/**
	 * Saves in the background, reloads the card into App and sends analytics events. On success it
	 * opens the view screen. Any failure clears App's cached contact.
	 */
	public void doDone() {
		new BetterAsyncTask<Void, Void, Void>(this) {

			@Override
			protected void handleError(Context context, Exception e) {
				((App) getApplication()).setContact(null);
				// Validation messages are shown word for word, while other failures get a generic
				// save error.
				if (e instanceof ValidationException) {
					newAlertDialog(getString(R.string.error), e.getMessage()).show();
				}
				else {
					e.printStackTrace();
					newAlertDialog(R.string.error, R.string.error_saving_card).show();
				}
			}

			@Override
			protected Void doCheckedInBackground(Context context, Void... params) throws Exception {
				getCard().save();
				App app = (App) getApplication();
				// Re-reads the saved card so that App holds the stored version, which the view
				// screen can then use.
				app.setContact(Card.load().data);
				FlurryAgent.onEvent("Action: Save Card");
				FuMap<String, String> data = new FuMap<String, String>().set("Action", "Save Card");
				AppHttp.get().sendLog(data);
				return null;
			}

			@Override
			protected void after(Context context, Void result) {
				// doViewCard starts the viewer and finishes this activity.
				doViewCard();
				finish();
			}
		}.execute();
	}

	@Override
	public void onClick(View view) {
		// The add, type and remove buttons are shared by many rows, so the target is found through
		// the parent chain. The add button's grandparent is the group container, and the remove
		// button's parent is the row.
		switch(view.getId()) {
		case R.id.btnDone:
			doDone();
			break;
		case R.id.btnCancel:
			doViewCard();
			break;
		case R.id.btnDynaAdd:
			addDynaField((ViewGroup)view.getParent().getParent());
			break;
		case R.id.btnDynaType:
			chooseDynaFieldType((Button)view);
			break;
		case R.id.btnDynaRemove:
			removeDynaField((View)view.getParent());
			break;
		}
	}

	/**
	 * Cancel also comes here and drops unsaved field edits. Photo changes were already sent to the
	 * service when they were made.
	 */
	public void doViewCard() {
		startActivity(new Intent(this, ViewCardActivity.class));
		finish();
	}
}
