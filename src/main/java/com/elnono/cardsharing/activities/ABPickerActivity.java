/*
 * Lets the user pick email contacts from the device address book and returns the picked entries to
 * the caller as a list of maps. Opening the screen loads one map per distinct email address into
 * mContactsList and keeps a shallow copy in mAllContactsList. CustomContactsListAdapter shows
 * those maps with a letter header row before each group. Taps, the search box and the select-all
 * button all edit mSelectedContacts. Every change to mContactsList is followed by initialize() on
 * the adapter and a re-check of rows, because the adapter's header positions and the list's check
 * marks both depend on row positions.
 */
package com.elnono.cardsharing.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;
import com.elnono.cardsharing.R;
import com.elnono.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Android Contacts Picker
 * 
 * It must be called using:
 * startActivityForResult(). If any contacts are selected and if the Ok button
 * is clicked, then it returns the selected contacts as an ArrayList. If the
 * cancel or back button is clicked, then it doesn't set
 * any results and finishes the activity, which results in resultCode =
 * RESULT_CANCELED.
 * 
 * The calling activity onActivityResult should check if resultCode ==
 * RESULT_OK, then retrieve the contacts ArrayList. The structure of ArrayList
 * is: <br>
 * <code>
 * ArrayList<HashMap<String, Object>> recipients <br>
 * recipients[0]["displayName"] = "Name in contact book"; or set to <br>
 * ... recipients[0]["email"] if contact doesn't have name defined. <br>
 * recipients[0]["email"] = "user@example.com"; <br> Both name and email
 * properties will be of type String recipients[0]["photo"] = (Bitmap)
 * Bitmap.image - the contact's thumbnail picture
 * </code>
 * 
 */
public class ABPickerActivity extends AppActivity implements View.OnClickListener {
	private static final String TAG = "ABPickerActivity";
	private ListView mContactsListView;
	private CustomContactsListAdapter mContactsListDataAdapter;
	/**
	 * Every contact loaded, kept so the search can rebuild mContactsList from it; it shares the
	 * same map objects as mContactsList.
	 */
	private ArrayList<HashMap<String, Object>> mAllContactsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows currently shown. The adapter is built on this same list object, so clearing and
	 * refilling it changes what the adapter sees.
	 */
	private ArrayList<HashMap<String, Object>> mContactsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Picked contacts, found with contains(), which compares maps by their entries; the email key
	 * keeps loaded maps distinct.
	 */
	private ArrayList<HashMap<String, Object>> mSelectedContacts = new ArrayList<HashMap<String, Object>>();
	private EditText mSearchTermInput;
	private Button mBtnOkay;
	private Button mBtnCancel;
	private Button mBtnSelectAll;
	/**
	 * True while the select-all button shows "select all"; onClick reads it to decide which of the
	 * two bulk actions to run.
	 */
	private boolean mBtnSelectAllStateIsSelect = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab_picker);
		// Keeps the soft keyboard closed when the screen opens, although the search field is on
		// it.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Runs before the adapter is built, so the adapter's section index is computed from the
		// filled list.
		getContacts();
		mContactsListView = (ListView) findViewById(R.id.picker_list);
		mContactsListDataAdapter = new CustomContactsListAdapter(this,
				R.layout.ab_picker_list_item, mContactsList);
		mSearchTermInput = (EditText) findViewById(R.id.search_term);
		mBtnOkay = (Button) findViewById(R.id.picker_ok);
		mBtnCancel = (Button) findViewById(R.id.picker_cancel);
		mBtnSelectAll = (Button) findViewById(R.id.picker_selectAll);

		// Captured for the listeners below, which hide the keyboard using the window of whatever
		// view has focus.
		final AppActivity activity = this;
		ArrayList<View> viewsToFocusOn = new ArrayList<View>();
		viewsToFocusOn.add(mContactsListView);
		viewsToFocusOn.add(mBtnOkay);
		viewsToFocusOn.add(mBtnCancel);
		viewsToFocusOn.add(mBtnSelectAll);

		// Filter the list as the search term changes
		mSearchTermInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String searchTerm = mSearchTermInput.getText().toString();
				filterContactsList(searchTerm);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// The list and the three buttons each hide the keyboard when they gain focus or are
		// touched, so leaving the search box dismisses it.
		for (int i = 0; i < viewsToFocusOn.size(); i++) {
			View view = viewsToFocusOn.get(i);
			view.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager mgr = (InputMethodManager) ABPickerActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (hasFocus && mgr != null) {
						mgr.hideSoftInputFromWindow(activity.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});

			// Add onTouch listeners to all views
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager mgr = (InputMethodManager) ABPickerActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mgr != null) {
						mgr.hideSoftInputFromWindow(activity.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// Returning false leaves the touch unconsumed, so the view's normal click and
					// scroll handling still runs.
					return false;
				}
			});
		}

		mBtnOkay.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnSelectAll.setOnClickListener(this);

		// Fast scroll uses the adapter's SectionIndexer methods to show and jump to letter
		// sections.
		mContactsListView.setFastScrollEnabled(true);
		mContactsListView.setAdapter(mContactsListDataAdapter);
		mContactsListView.setItemsCanFocus(false);
		// In multiple-choice mode the list keeps check marks per row position; header rows stay
		// unchecked because isEnabled() returns false for them.
		mContactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mContactsListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's checked state after the tap decides whether the contact is added or
				// removed; the row shows that state.
				CheckedTextView ctv = (CheckedTextView) view;
				ctv.setChecked(mContactsListView.isItemChecked(position));
				if (ctv.isChecked()) {
					addContactToSelectedList(position);
				} else {
					removeContactFromSelectedList(position);
				}
			}
		});
	}

	/**
	 * Reads every email data row, adds one map per distinct address to mContactsList in name
	 * order, and returns that list.
	 */
	private ArrayList<HashMap<String, Object>> getContacts() {
		String proj[] = { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.Data.PHOTO_ID, };
		// Limits the rows to email entries, so a contact with two addresses gives two rows and a
		// contact with none gives nothing.
		String sel = ContactsContract.Data.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'";
		// Sorted by name so the adapter's section indexer sees each initial as one contiguous run.
		// Not a managed query: the cursor is read here and closed below.
		Cursor contacts = getContentResolver().query(ContactsContract.Data.CONTENT_URI, proj,
				sel, null, "display_name COLLATE LOCALIZED ASC");

		// Maps email to its entry so repeated addresses merge into a single row instead of adding
		// a new one.
		HashMap<String, HashMap<String, Object>> contactsMap = new HashMap<String, HashMap<String, Object>>();

		for (contacts.moveToFirst(); !contacts.isAfterLast(); contacts
				.moveToNext()) {
			String name = contacts.getString(contacts
					.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			String email = contacts.getString(contacts
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			String photo_id = contacts.getString(contacts
					.getColumnIndex(ContactsContract.Data.PHOTO_ID));
			Bitmap img = null;
			if (photo_id != null) {
				// A row with a photo id looks up that photo's data row and decodes its bytes; with
				// no id, or no bytes found, img stays null and the row later shows the default
				// silhouette.
				Cursor cursor = managedQuery(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
						ContactsContract.Data._ID + "=?",
						new String[] { photo_id }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						byte[] data = cursor
								.getBlob(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
						if (data != null) {
							img = BitmapFactory.decodeByteArray(data, 0,
									data.length);
						}
					}
				}
			}

			if (email != null) {
				// A repeat of an address already seen overwrites the name with this row's name
				// when it is not empty, and the photo when this row has one.
				if (contactsMap.containsKey(email)) {
					HashMap<String, Object> c = contactsMap.get(email);
					if (name.length() != 0) {
						c.put("displayName", name);
					}
					if (img != null)
						c.put("photo", img);
				} else {
					// For a new address an empty name is replaced by the email, so displayName
					// always holds text to show and to sort into a section.
					HashMap<String, Object> c = new HashMap<String, Object>();
					if (name.length() == 0) {
						c.put("displayName", email);
					} else {
						c.put("displayName", name);
					}
					c.put("email", email);
					c.put("photo", img);
					contactsMap.put(email, c);
					mContactsList.add(c);
				}
			}
		}
		contacts.close();

		// The clone copies the list but not the maps, so later filtering can clear mContactsList
		// without losing entries.
		mAllContactsList = (ArrayList<HashMap<String, Object>>) mContactsList
				.clone();
		Log.d(TAG, "Loaded contacts");

		return mContactsList;
	}

	/**
	 * Rebuilds the visible rows as the contacts whose name or email contains the term, ignoring
	 * case, then rebuilds the adapter's sections and restores check marks for contacts still
	 * selected.
	 */
	private void filterContactsList(String searchTerm) {
		if (searchTerm == "") {
			mContactsList = mAllContactsList;
		} else {
			// The term and both fields are lowercased, so "ann" matches "Anna" and "ANN@host".
			searchTerm = searchTerm.toLowerCase();
			mContactsList.clear();
			for (int i = 0, len = mAllContactsList.size(); i < len; i++) {
				HashMap<String, Object> contact = mAllContactsList.get(i);
				String displayName = contact.get("displayName").toString()
						.toLowerCase();
				String email = contact.get("email").toString().toLowerCase();

				if (displayName.contains(searchTerm)
						|| email.contains(searchTerm)) {
					mContactsList.add(contact);
				}
			}
		}
		// Positions of headers and contacts change with the rows, so the section index must be
		// rebuilt before the list redraws.
		mContactsListDataAdapter.initialize(mContactsList);
		mContactsListDataAdapter.notifyDataSetChanged();
		// Check marks belong to row positions, so they are set again from the selection.
		mContactsListView.clearChoices();
		for (int i = 0, len = mContactsListDataAdapter.getCount(); i < len; i++) {
			// getItem() returns null for header rows, and contains(null) is false, so headers are
			// never checked.
			mContactsListView.setItemChecked(i, mSelectedContacts.contains(mContactsListDataAdapter.getItem(i)));
		}
	}

	/**
	 * Only returns a result when at least one contact is picked; otherwise it shows a short
	 * message and the screen stays open.
	 */
	private void handlePickerOkButton() {
		if (mSelectedContacts.size() > 0) {
			Intent returnIntent = new Intent();
			// The maps travel in the result under the key "contacts", each with displayName, email
			// and photo entries.
			returnIntent.putExtra("contacts", mSelectedContacts);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"** 2131034173 **",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds every contact row now shown, which after a search is only the matching ones, then
	 * checks those rows and flips the button to deselect-all.
	 */
	private void handlePickerSelectAllButton() {
		// The row count includes headers; each loop below skips header rows and converts list
		// positions to contact indices.
		final int len = mContactsListView.getCount();
		final CustomContactsListAdapter contactsListDataAdapter = mContactsListDataAdapter;
		final ListView contactsListView = mContactsListView;
		final ArrayList<HashMap<String, Object>> selectedContacts = mSelectedContacts;
		final ArrayList<HashMap<String, Object>> contactsList = mContactsList;
		new BetterAsyncTask<Void, Void, Boolean>(this) {

			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
			}

			// The lists are changed on the UI thread, where taps and the search also change them.
			@Override
			protected void before(Context context) {
				// Runs on the UI thread before the background step; contacts already selected are
				// not added twice.
				for (int i = 0; i < len; i++) {
					if (contactsListDataAdapter.getItemViewType(i) == CustomContactsListAdapter.TYPE_NORMAL) {
						int realIdx = contactsListDataAdapter.getRealPosition(i);
						if (!selectedContacts
								.contains(contactsList.get(realIdx))) {
							selectedContacts.add(contactsList.get(realIdx));
						}
					}
				}
			}

			@Override
			protected Boolean doCheckedInBackground(Context context,
					Void... arg) throws Exception {
				// The background step does no work; the task only orders before() ahead of
				// after().
				return true;
			}

			@Override
			protected void after(Context context, Boolean result) {
				// Check marks are set after the selection list is final, so the rows and
				// mSelectedContacts agree.
				for (int i = 0; i < len; i++) {
					if (contactsListDataAdapter.getItemViewType(i) == CustomContactsListAdapter.TYPE_NORMAL) {
						contactsListView.setItemChecked(i, true);
					}
				}
				showDeselectAllButton();
				refreshOkButtonText();
			}
		}.execute();

	}

	/**
	 * Mirror of select-all: removes each shown contact from the selection, unchecks its row and
	 * flips the button back to select-all.
	 */
	private void handlePickerDeselectAllButton() {
		final int len = mContactsListView.getCount();
		final CustomContactsListAdapter contactsListDataAdapter = mContactsListDataAdapter;
		final ListView contactsListView = mContactsListView;
		final ArrayList<HashMap<String, Object>> selectedContacts = mSelectedContacts;
		final ArrayList<HashMap<String, Object>> contactsList = mContactsList;
		new BetterAsyncTask<Void, Void, Boolean>(this) {

			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
			}

			@Override
			protected void before(Context context) {
				// Contacts selected but hidden by the current search stay selected.
				for (int i = 0; i < len; i++) {
					if (contactsListDataAdapter.getItemViewType(i) == CustomContactsListAdapter.TYPE_NORMAL) {
						int realIdx = contactsListDataAdapter.getRealPosition(i);
						if (selectedContacts.contains(contactsList.get(realIdx))) {
							selectedContacts.remove(contactsList.get(realIdx));
						}
					}
				}
			}

			@Override
			protected Boolean doCheckedInBackground(Context context,
					Void... arg) throws Exception {
				return true;
			}

			@Override
			protected void after(Context context, Boolean result) {
				// Header rows are skipped, as they were never checked.
				for (int i = 0; i < len; i++) {
					if (contactsListDataAdapter.getItemViewType(i) == CustomContactsListAdapter.TYPE_NORMAL) {
						contactsListView.setItemChecked(i, false);
					}
				}
				showSelectAllButton();
				refreshOkButtonText();
			}
		}.execute();

	}

	private void showDeselectAllButton() {
		mBtnSelectAllStateIsSelect = false;
		mBtnSelectAll.setText(R.string.deselect_all);
	}

	private void showSelectAllButton() {
		mBtnSelectAllStateIsSelect = true;
		mBtnSelectAll.setText(R.string.select_all);
	}

	/**
	 * Turns a tapped list position into an index in mContactsList and adds that contact once; the
	 * buttons refresh only when the selection actually grew.
	 */
	private void addContactToSelectedList(int idx) {
		int realIdx = mContactsListDataAdapter.getRealPosition(idx);
		if (!mSelectedContacts.contains(mContactsList.get(realIdx))) {
			mSelectedContacts.add(mContactsList.get(realIdx));
			refreshOkButtonText();
			refreshSelectDeselectAllButton();
		}
	}

	/**
	 * Removes the tapped contact if selected; the buttons refresh only when something was removed.
	 */
	private void removeContactFromSelectedList(int idx) {
		int realIdx = mContactsListDataAdapter.getRealPosition(idx);
		if (mSelectedContacts.contains(mContactsList.get(realIdx))) {
			mSelectedContacts.remove(mContactsList.get(realIdx));
			refreshOkButtonText();
			refreshSelectDeselectAllButton();
		}
	}

	/**
	 * The Ok label carries the count, for example "Ok (3)" with three picked, and the button is
	 * disabled at zero.
	 */
	private void refreshOkButtonText() {
		final int num = mSelectedContacts.size();
		if (num == 0) {
			mBtnOkay.setText("Ok");
			mBtnOkay.setEnabled(false);
		} else {
			mBtnOkay.setText("Ok (" + num + ")");
			mBtnOkay.setEnabled(true);
		}
	}

	/**
	 * Compares the selection with the full contact count, not the filtered one, so after a search
	 * that hides rows the button shows select-all unless every contact is picked.
	 */
	private void refreshSelectDeselectAllButton() {
		final int selected = mSelectedContacts.size();
		final int max = mAllContactsList.size();
		if (selected == max) {
			showDeselectAllButton();
		} else {
			showSelectAllButton();
		}
	}

	/**
	 * Shows the contacts with an extra header row before each initial. A row's list position
	 * equals the contact's index plus the number of headers up to it, counting its own header, and
	 * the maps below convert between the two.
	 */
	public class CustomContactsListAdapter extends
			ArrayAdapter<HashMap<String, Object>> implements SectionIndexer {
		/**
		 * The 27 section labels: index 0 is "#" and 1 to 26 are A to Z.
		 */
		ArrayList<Object> mIndexerSectionNames;
		/**
		 * Section of each contact, by contact index.
		 */
		ArrayList<Integer> mIndexerSectionForPosition;
		/**
		 * First contact index for each of the 27 sections, with gaps filled from neighbouring
		 * sections.
		 */
		ArrayList<Integer> mIndexerPositionForSection;
		/**
		 * For each used section, the list position of its header row, kept in ascending section
		 * order.
		 */
		private Map<Integer, Integer> mSectionToPosition;
		/**
		 * For each used section, how many headers come before its own header.
		 */
		private Map<Integer, Integer> mSectionToOffset;
		/**
		 * Used section numbers in ascending order; its length is the number of header rows.
		 */
		private int mUsedSectionNumbers[];

		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_HEADER = 1;
		public static final int TYPE_COUNT = 2;

		public CustomContactsListAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> recipients) {
			super(context, textViewResourceId, recipients);
			initialize(recipients);
		}

		public void initialize(ArrayList<HashMap<String, Object>> recipients) {
			buildIndexer(recipients);
			setupOffsetLogic();
		}

		private void buildIndexer(ArrayList<HashMap<String, Object>> recipients) {
			// The initial capacity of 27 is one non-letter section plus 26 letters.
			mIndexerSectionNames = new ArrayList<Object>(27);
			mIndexerSectionForPosition = new ArrayList<Integer>();
			mIndexerPositionForSection = new ArrayList<Integer>(27);
			mIndexerPositionForSection.add(-1);
			mIndexerSectionNames.add("#");
			for (int j = 0; j < 26; j++) {
				mIndexerPositionForSection.add(-1);
				mIndexerSectionNames.add(String.format("%c", ('A' + j)));
			}

			// A name not starting with A to Z takes the last letter section seen, or section 0
			// before any letter, so names sorted "3D", "Anna", "_x" go to sections 0, 1 and 1.
			int currentIndex = 0;
			for (int i = 0, size = recipients.size(); i < size; i++) {
				String s = recipients.get(i).get("displayName").toString();
				if (s.length() == 0) {
					s = recipients.get(i).get("email").toString();
				}
				// The first character is taken from displayName, or from the email when the name
				// is empty.
				String ch = s.substring(0, 1);
				char c = ch.toUpperCase().charAt(0);
				int sectionIndex = currentIndex;
				if ((c >= 'A') && (c < ('Z' + 1))) {
					sectionIndex = c - 'A' + 1;
					currentIndex = sectionIndex;
				}
				// Since the list is sorted, the first contact met in a section is its start.
				if (mIndexerPositionForSection.get(sectionIndex) == -1)
					mIndexerPositionForSection.set(sectionIndex, i);
				mIndexerSectionForPosition.add(sectionIndex);
			}

			// Fills unused sections: those before the first used one take its start, and each
			// later gap takes the start of the nearest used section before it.
			int currentPosition = -1;
			for (int i = 0; i < mIndexerPositionForSection.size(); i++) {
				if ((currentPosition == -1)
						&& (mIndexerPositionForSection.get(i) != -1)) {
					currentPosition = mIndexerPositionForSection.get(i);
					for (int j = 0; j < i; j++)
						mIndexerPositionForSection.set(j, currentPosition);
				} else if (mIndexerPositionForSection.get(i) != -1) {
					currentPosition = mIndexerPositionForSection.get(i);
				} else if ((currentPosition != -1)
						&& (mIndexerPositionForSection.get(i) == -1)) {
					mIndexerPositionForSection.set(i, currentPosition);
				}
			}
		}

		/**
		 * Computes header positions from the section of each contact. Example: Anna and Amy in A
		 * and Ben in B give headers at 0 (A) and 3 (B), with Anna, Amy and Ben at 1, 2 and 4.
		 */
		private void setupOffsetLogic() {
			mSectionToPosition = new TreeMap<Integer, Integer>();
			mSectionToOffset = new HashMap<Integer, Integer>();
			int count = super.getCount();

			// Walking backwards leaves each section mapped to its smallest contact index.
			for (int i = count - 1; i >= 0; i--)
				mSectionToPosition.put(mIndexerSectionForPosition.get(i), i);

			int offset = 0;

			// offset counts the used sections before this one, so it is both its index in
			// mUsedSectionNumbers and the number of headers before its own.
			mUsedSectionNumbers = new int[mSectionToPosition.keySet().size()];
			for (Integer sec : mSectionToPosition.keySet()) {
				mSectionToOffset.put(sec, offset);
				mUsedSectionNumbers[offset] = sec;
				offset++;
			}
			// Contact start plus offset gives the header position, for example Ben at index 2 with
			// offset 1 gives 3.
			for (Integer sec : mSectionToPosition.keySet()) {
				mSectionToPosition.put(sec, mSectionToPosition.get(sec)
						+ mSectionToOffset.get(sec));
			}
		}

		/**
		 * Contacts plus one header per used section, for example 3 + 2 = 5; an empty list has no
		 * headers.
		 */
		@Override
		public int getCount() {
			return (super.getCount() == 0) ? 0 : super.getCount()
					+ mUsedSectionNumbers.length;
		}

		/**
		 * Subtracts the headers before the row and its own header; position 4 in section B gives 4
		 * - 1 - 1 = 2, Ben. Header rows give null.
		 */
		@Override
		public HashMap<String, Object> getItem(int position) {
			return (getItemViewType(position) == TYPE_NORMAL ? super
					.getItem(position
							- mSectionToOffset
									.get(getSectionForPosition(position)) - 1)
					: null);
		}

		/**
		 * For a used section this is its header position; an unused section maps to the header of
		 * the next used section, or to getCount() when none follows.
		 */
		public int getPositionForSection(int section) {
			int pos;
			if (!mSectionToOffset.containsKey(section)) {
				int i = 0;
				int maxSection = mUsedSectionNumbers.length;
				for (i = 0; i < maxSection; i++) {
					if (section <= mUsedSectionNumbers[i]) {
						break;
					}
				}
				// For example section C in an A and B list has no later used section and yields 5,
				// just past the last row.
				if (i == maxSection) {
					pos = getCount();
				} else
					pos = mIndexerPositionForSection
							.get(mUsedSectionNumbers[i])
							+ mSectionToOffset.get(mUsedSectionNumbers[i]);
			} else
				pos = mIndexerPositionForSection.get(section)
						+ mSectionToOffset.get(section);
			return pos;
		}

		/**
		 * Finds the first header that lies beyond the position and returns the section before it;
		 * position 3 is not below header 3, so it falls in B.
		 */
		public int getSectionForPosition(int position) {
			int i = 0;
			int maxSection = mUsedSectionNumbers.length;
			for (i = 0; i < maxSection; i++) {
				if (position < mSectionToPosition.get(mUsedSectionNumbers[i])) {
					break;
				}
			}
			// 0 is returned only when no header lies at or before the position.
			return (i == 0 ? 0 : mUsedSectionNumbers[i - 1]);
		}

		public Object[] getSections() {
			return mIndexerSectionNames.toArray();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Disabled header rows cannot be clicked or checked.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != TYPE_HEADER;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/**
		 * A row is a header when it is the header position of its own section.
		 */
		@Override
		public int getItemViewType(int position) {
			return (position == getPositionForSection(getSectionForPosition(position))) ? TYPE_HEADER
					: TYPE_NORMAL;
		}

		/**
		 * Same conversion as getItem() but returns the contact index, used to index mContactsList
		 * directly; 0 when the section lookup fails.
		 */
		public int getRealPosition(int position) {
			int pos = 0;
			try {
				pos = position
						- mSectionToOffset
								.get(getSectionForPosition(position)) - 1;
			} catch (NullPointerException e) {
			}
			return pos;
		}

		/**
		 * Header rows and contact rows use different layouts, and getViewTypeCount() of 2 makes
		 * the list recycle each kind only into rows of the same kind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (getItemViewType(position) == TYPE_HEADER) {
				if (v == null) {
					LayoutInflater vi = getLayoutInflater();

					v = vi.inflate(R.layout.ab_picker_list_header, parent,
							false);
				}

				TextView tv = (TextView) v.findViewById(R.id.header);
				tv.setText((String) getSections()[getSectionForPosition(position)]);
			} else {
				int realPosition = getRealPosition(position);
				// Contact data is read from the activity's mContactsList at the contact index, the
				// same list the adapter was built on.
				final String displayName = mContactsList.get(realPosition)
						.get("displayName").toString();
				final String email = mContactsList.get(realPosition)
						.get("email").toString();
				final Bitmap img = (Bitmap) mContactsList.get(realPosition)
						.get("photo");
				if (v == null) {
					LayoutInflater vi = getLayoutInflater();
					v = vi.inflate(R.layout.ab_picker_list_item, parent, false);
				}
				// The checked text view is stored as a tag and read back, so its lookup comes from
				// the inflated row.
				v.setTag(R.id.contactItem, v.findViewById(R.id.contactItem));
				CheckedTextView ctv = (CheckedTextView) v
						.getTag(R.id.contactItem);

				// Set the image
				Drawable thumb;
				if (img != null) {
					thumb = new BitmapDrawable(img);
				} else {
					thumb = getResources().getDrawable(
							R.drawable.silhouette_40d);
				}
				// Without bounds, setCompoundDrawables() would not draw the picture; every
				// thumbnail is drawn at 60 by 60.
				thumb.setBounds(0, 0, 60, 60);
				ctv.setCompoundDrawables(thumb, null, null, null);

				// Set the text
				String text = "<font color=\"#464C50\">"
						+ Util.ellipsize(displayName, 20) + "</font>";
				if (displayName != email) {
					text += "<br/><small><font color=\"#999999\">"
							+ Util.ellipsize(email, 25) + "</font></small>";
				}
				ctv.setText(Html.fromHtml(text));
				ctv.setTextSize(18);
			}
			return v;
		}

	}

	/**
	 * OnClick Event Handler, handles all button clicks in the activity.
	 */
	public void onClick(View v) {
		// The select-all button runs either bulk action depending on the label it shows.
		switch (v.getId()) {
		case R.id.picker_ok:
			handlePickerOkButton();
			break;
		case R.id.picker_selectAll:
			if (mBtnSelectAllStateIsSelect) {
				handlePickerSelectAllButton();
			} else {
				handlePickerDeselectAllButton();
			}
			break;
		case R.id.picker_cancel:
			// Cancel button clicked, same as resultCode = RESULT_CANCELED
			finish();
			break;
		}
	}
}
