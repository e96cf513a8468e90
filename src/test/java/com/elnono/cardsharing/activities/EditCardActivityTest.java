/*
 * Tests the card editor against a card saved for a newly signed-up user. It covers the fields and
 * grouped rows shown, how Done numbers and saves grouped values, the rejection of a third value of
 * one type, and choosing, taking and removing the photo. Each test starts from the same stored
 * card, with AsyncTasks run inline and the main looper idled after setup. The row helpers find a
 * group's rows by the dynaItem view id and treat them as the group's last children.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;
import com.elnono.cardsharing.models.Card;
import com.github.droidfu.widgets.WebImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubphone.MediaStoreProvider;

/** Edit card, card photo. */
@RunWith(AppTestRunner.class)
public class EditCardActivityTest {

  /**
   * Every uploaded photo URL is expected to start with this prefix.
   */
  private static final String PHOTOS = "http://www.cardbox.example/photo/";

  private EditCardActivity activity;

  @Before
  public void openEditorOnStoredCard() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    TestUsers.signUp("Ada Lovelace");
    // Grouped values are keyed by type, field and number, as in homePhone1 and homePhone2. The
    // birthday 00000307 is expected to show as Mar 7.
    new Card(new JSONObject().put("fullName", "Ada Lovelace").put("jobTitle", "Analyst")
        .put("birthday", "00000307").put("homePhone1", "555-0101").put("homePhone2", "555-0102")
        .put("im_workSkype1", "ada.work")).save();
    activity = Robolectric.buildActivity(EditCardActivity.class).setup().get();
    // Idled again so work the editor posted while opening has run before any test reads the
    // screen.
    idle();
  }

  @Test
  public void editorShowsCardAndDoneSavesIt() throws Exception {
    assertEquals("Ada Lovelace", text(activity.findViewById(R.id.editFullName)));
    assertEquals("Mar 7", text(activity.findViewById(R.id.editBirthday)));
    assertEquals(List.of("Home:555-0101", "Home:555-0102"), rows(R.id.grpPhone));
    // With no email stored, the group still shows one empty Home row.
    assertEquals(List.of("Home:"), rows(R.id.grpEmail));
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        ((EditText) row(R.id.grpEmail, 0).findViewById(R.id.editDynaVal)).getInputType());
    assertEquals(List.of("Home:"), rows(R.id.grpAddress));
    // The key im_workSkype1 is shown under the label Skype (work).
    assertEquals(List.of("Skype (work):ada.work"), rows(R.id.grpIM));

    // Emails: numbered per type in row order, a blank row taking no number.
    setRow(R.id.grpEmail, 0, "ada@home.example");
    // A blank row, to check that it takes no number and is not stored.
    addRow(R.id.grpEmail, "");
    addRow(R.id.grpEmail, "ada@work.example");
    // Opens the type chooser on the third row and picks item 1, which the assertion below shows to
    // be Work.
    row(R.id.grpEmail, 2).findViewById(R.id.btnDynaType).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    // This becomes homeEmail2 because the blank row before it is skipped when numbering.
    addRow(R.id.grpEmail, "ada2@home.example");
    assertEquals("Work:ada@work.example", rows(R.id.grpEmail).get(2));
    // Removing the first phone renumbers the other: 555-0102 is saved as homePhone1, and
    // homePhone2 is gone.
    row(R.id.grpPhone, 0).findViewById(R.id.btnDynaRemove).performClick();
    ((EditText) activity.findViewById(R.id.editJobTitle)).setText("Engineer");

    activity.findViewById(R.id.btnDone).performClick();
    idle();
    assertEquals(ViewCardActivity.class.getName(), startedScreen());
    JSONObject stored = Card.load().data;
    assertEquals("Engineer", stored.getString("jobTitle"));
    // The birthday is saved in its stored form, not as displayed.
    assertEquals("00000307", stored.getString("birthday"));
    assertEquals("555-0102", stored.getString("homePhone1"));
    assertFalse(stored.has("homePhone2"));
    assertEquals("ada@home.example", stored.getString("homeEmail1"));
    assertEquals("ada2@home.example", stored.getString("homeEmail2"));
    assertEquals("ada@work.example", stored.getString("workEmail1"));
    assertEquals("ada.work", stored.getString("im_workSkype1"));
    assertEquals("", stored.optString("homePhotoURL"));
    // The app's in-memory contact is updated as well, so other screens see the new job title
    // without reloading.
    assertEquals("Engineer", ((App) activity.getApplication()).getContact().getString("jobTitle"));
  }

  @Test
  public void tooManyValuesOfATypeSaveNothingAndCancelViewsCard() throws Exception {
    // A third Home phone goes over the limit of two per type.
    addRow(R.id.grpPhone, "555-0103");
    ((EditText) activity.findViewById(R.id.editJobTitle)).setText("Changed");
    activity.findViewById(R.id.btnDone).performClick();
    idle();
    assertEquals("Sorry, Cardbox only supports 2 values for the Phone field 'Home'",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // Nothing is saved when any group is over its limit, not even the unrelated job title change.
    assertEquals("Analyst", Card.load().data.getString("jobTitle"));

    // Cancel goes to the card view without saving.
    activity.findViewById(R.id.btnCancel).performClick();
    assertEquals(ViewCardActivity.class.getName(), startedScreen());
  }

  @Test
  public void galleryAndCameraPicturesAreUploadedAndRemovePhotoClearsIt() throws Exception {
    WebImageView photo = (WebImageView) activity.findViewById(R.id.editHomePhotoURL);
    // Menu item 0 is the gallery, 1 the camera and 2 removal, as the intents and effects below
    // show.
    Intent pick = photoMenu(0);
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    File picture = new File(activity.getCacheDir(), "picked.png");
    // Writes a real PNG image so the activity has decodable bytes behind the returned URI.
    ImageIO.write(new BufferedImage(900, 820, BufferedImage.TYPE_INT_RGB), "png", picture);
    // Delivers the gallery's result as onActivityResult would, carrying the file's URI.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(picture)));
    idle();
    // The upload stores the new URL in the saved card straight away, before Done is pressed.
    String url = Card.load().data.getString("homePhotoURL");
    assertTrue(url, url.startsWith(PHOTOS));
    // The image view loads the same URL with a square 140 size style appended.
    assertEquals(url + "?style=square&size=140", photo.getImageUrl());
    activity.findViewById(R.id.btnDone).performClick();
    idle();
    assertEquals(url, Card.load().data.getString("homePhotoURL"));

    // Removing clears the stored URL and moves the view off the uploaded photo.
    photoMenu(2);
    idle();
    assertEquals("", Card.load().data.optString("homePhotoURL"));
    assertFalse(photo.getImageUrl().startsWith(PHOTOS));

    // The camera path writes into a content URI, so a media store provider must be installed
    // first.
    MediaStoreProvider.install();
    Intent camera = photoMenu(1);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera is given this URI in EXTRA_OUTPUT.
    Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // Writes a JPEG to that URI as a camera app would. The result below has no data, so the photo
    // can come only from the URI.
    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
      ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
    }
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    idle();
    assertTrue(Card.load().data.getString("homePhotoURL").startsWith(PHOTOS));
    assertTrue(photo.getImageUrl().startsWith(PHOTOS));
  }

  /** Opens the photo's context menu, chooses an item, and returns the intent it started. */
  private Intent photoMenu(int item) {
    // Clicking the photo opens a dialog of choices. For the remove item no activity starts, and
    // the returned intent is not used.
    activity.findViewById(R.id.editHomePhotoURL).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    return shadowOf(activity).getNextStartedActivity();
  }

  private void addRow(int group, String value) {
    ViewGroup groupView = (ViewGroup) activity.findViewById(group);
    groupView.findViewById(R.id.btnDynaAdd).performClick();
    // The newly added row is taken to be the last one in the group.
    setRow(group, rows(group).size() - 1, value);
  }

  private void setRow(int group, int index, String value) {
    ((EditText) row(group, index).findViewById(R.id.editDynaVal)).setText(value);
  }

  private View row(int group, int index) {
    ViewGroup groupView = (ViewGroup) activity.findViewById(group);
    // Rows are the group's last children, so the index is offset past whatever children come
    // before them.
    return groupView.getChildAt(groupView.getChildCount() - rows(group).size() + index);
  }

  /** Each row of a group as "type label:value". */
  private List<String> rows(int group) {
    ViewGroup groupView = (ViewGroup) activity.findViewById(group);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < groupView.getChildCount(); i++) {
      View row = groupView.getChildAt(i);
      // Only children with the dynaItem id count as rows; other children of the group are skipped.
      if (row.getId() == R.id.dynaItem) {
        rows.add(text(row.findViewById(R.id.btnDynaType)) + ":"
            + text(row.findViewById(R.id.editDynaVal)));
      }
    }
    return rows;
  }

  private String startedScreen() {
    // Pops the next started intent, so repeated calls see later starts.
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
