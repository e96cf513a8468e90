/*
 * Tests sharing a work card by email for a signed-up user with two stubbed contacts. Recipients
 * arrive by typing and adding, by the Enter key, from the autocomplete and from the address-book
 * picker's result. The test checks validation, duplicates that differ only in case, when Send is
 * enabled, and one outbox message per recipient. The second test removes recipients by address, by
 * position and through a row's delete button, then uses an unknown session so sending fails.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnono.api.ElnonoSession;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubphone.ContactsProvider;

/** Share by email. */
@RunWith(AppTestRunner.class)
public class ShareCardViaEmailActivityTest {

  private ShareCardViaEmailActivity activity;

  private AutoCompleteTextView input;

  @Before
  public void openWithContacts() throws Exception {
    TestUsers.signUp("Linus Torvalds");
    ContactsProvider contacts = ContactsProvider.install();
    contacts.add("Alice Smith", "alice@mail.org", null);
    contacts.add("Bob Jones", "bob@mail.org", null);
    // The card_type extra is expected back as the X-Card-Type header of every sent message.
    activity = Robolectric.buildActivity(ShareCardViaEmailActivity.class,
        new Intent().putExtra("card_type", "work")).setup().get();
    input = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_recipient);
  }

  @Test
  public void recipientsFromTypingAutocompleteAndPickerAreSent() throws Exception {
    // dan@mail is rejected with a toast, and Send stays disabled.
    input.setText("dan@mail");
    activity.findViewById(R.id.button_addRecipient).performClick();
    assertEquals("Email invalid, please correct", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.findViewById(R.id.button_sendCard).isEnabled());

    input.setText("dan@mail.org");
    // Enter adds the typed address like the add button and clears the field.
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals("", input.getText().toString());
    assertTrue(activity.findViewById(R.id.button_sendCard).isEnabled());
    // The same address in upper case counts as already added.
    input.setText("DAN@mail.org");
    activity.findViewById(R.id.button_addRecipient).performClick();
    assertEquals(activity.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());

    // The autocomplete finds contacts by the start of a name or an address, in any case.
    ShareCardViaEmailActivity.CustomSimpleCursorAdapter adapter =
        (ShareCardViaEmailActivity.CustomSimpleCursorAdapter) input.getAdapter();
    // Runs the filter query directly and installs its cursor, skipping the widget's own filtering;
    // "al" matches only Alice.
    adapter.changeCursor(adapter.runQueryOnBackgroundThread("al"));
    assertEquals(1, adapter.getCount());
    // A throwaway list holding the adapter gives the click listener a parent to read position 0
    // from, which adds Alice.
    ListView suggestions = new ListView(activity);
    suggestions.setAdapter(adapter);
    input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

    activity.findViewById(R.id.button_browseAB).performClick();
    Intent picker = shadowOf(activity).getNextStartedActivity();
    assertEquals(ABPickerActivity.class.getName(), picker.getComponent().getClassName());
    ArrayList<HashMap<String, Object>> picked = new ArrayList<>();
    picked.add(recipient("Bob Jones", "bob@mail.org"));
    picked.add(recipient("Dan", "Dan@Mail.org"));
    int toasts = ShadowToast.shownToastCount();
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putExtra("contacts", picked));
    // The toast count is unchanged, so a duplicate from the picker is skipped without a message.
    assertEquals(toasts, ShadowToast.shownToastCount());
    // The three recipients are dan, alice and bob.
    assertEquals(3, recipients().getCount());

    activity.findViewById(R.id.button_sendCard).performClick();
    assertEquals(SendingAnimationActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The stub server writes sent mail to outbox.txt in the directory given by the stubserver.dir
    // property.
    String outbox = Files.readString(Path.of(System.getProperty("stubserver.dir"), "outbox.txt"));
    for (String to : new String[] {"dan@mail.org", "alice@mail.org", "bob@mail.org"}) {
      // Messages use CRLF line ends, with X-Card-Type directly after the To line.
      assertTrue(to, outbox.contains("To: " + to + "\r\nX-Card-Type: work"));
    }
  }

  @Test
  public void deletingTheLastRecipientDisablesSendAndServerFailureShowsError() {
    activity.addRecipient("erin@mail.org");
    activity.addRecipient("frank@mail.org");
    // Two deletes of row 0 follow, so this address lookup removed nothing: ERIN@ does not match
    // erin@.
    assertFalse(activity.deleteRecipient("ERIN@mail.org"));
    // Position 5 is past the two rows, so nothing is removed.
    assertFalse(activity.deleteRecipient(5));
    deleteRow(0);
    // Send stays enabled while one recipient is left.
    assertTrue(activity.findViewById(R.id.button_sendCard).isEnabled());
    deleteRow(0);
    assertEquals(0, recipients().getCount());
    assertFalse(activity.findViewById(R.id.button_sendCard).isEnabled());
    // With no recipients, the recipients layout is hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.layout_recipients).getVisibility());

    activity.addRecipient("erin@mail.org");
    // A session id the server does not know makes the send fail.
    ElnonoSession.getInstance().set("no-such-session");
    activity.findViewById(R.id.button_sendCard).performClick();
    assertEquals("** Error sending card, please try again later **",
        ShadowToast.getTextOfLatestToast());
    // A failed send starts no next screen.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  private void deleteRow(int position) {
    ListView list = (ListView) activity.findViewById(R.id.list_recipients);
    // Builds the row view from the adapter and clicks its delete button, without laying out the
    // list.
    list.getAdapter().getView(position, null, list).findViewById(R.id.delete).performClick();
  }

  private ListAdapter recipients() {
    return ((ListView) activity.findViewById(R.id.list_recipients)).getAdapter();
  }

  private static HashMap<String, Object> recipient(String name, String email) {
    HashMap<String, Object> recipient = new HashMap<>();
    recipient.put("displayName", name);
    recipient.put("email", email);
    return recipient;
  }
}
