/*
 * Checks the card view screen. Given a contact set directly on the App, it shows name, title and
 * company, lists only the non-empty remaining fields, and sends each share-dialog choice to the
 * email or QR screen with a card_type extra. It also opens the editor from the action bar and
 * signs out from the menu. showCard sets the contact before building the activity, so the screen
 * has the contact when it is created.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnono.api.ElnonoSession;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** View card, sign out. */
@RunWith(AppTestRunner.class)
public class ViewCardActivityTest {

  private ViewCardActivity activity;

  @Before
  public void showCard() throws Exception {
    ((App) RuntimeEnvironment.getApplication()).setContact(new JSONObject()
        .put("fullName", "Ada Lovelace").put("jobTitle", "Analyst").put("company", "Engines")
        .put("homePhone1", "555-0101").put("workEmail1", ""));
    activity = Robolectric.buildActivity(ViewCardActivity.class).setup().get();
  }

  @Test
  public void showsCardAndLeadsToEditAndShare() {
    assertEquals("Ada Lovelace", text(R.id.full_name));
    assertEquals("Analyst", text(R.id.job_title));
    assertEquals("Engines", text(R.id.company));
    ViewGroup fields = (ViewGroup) activity.findViewById(R.id.card_fields);
    // Only homePhone1 becomes a row: workEmail1 is empty and is left out, and name, title and
    // company appear above the list.
    assertEquals(1, fields.getChildCount());
    assertEquals("Home Phone", ((TextView) fields.findViewById(R.id.field_label)).getText());
    assertEquals("555-0101", ((TextView) fields.findViewById(R.id.field_value)).getText());

    // The first index picks the channel (0 email, 1 QR) and the second the card (0 both, 1 home, 2
    // work), as these three calls show.
    share(0, 0, ShareCardViaEmailActivity.class, "both");
    share(0, 1, ShareCardViaEmailActivity.class, "home");
    share(1, 2, ShareCardViaQRCodeActivity.class, "work");

    activity.findViewById(R.id.actionbar_item).performClick();
    assertEquals(EditCardActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Clicks Share, picks item how in the first dialog, then item what in the dialog that is then
   * the latest, and checks the screen started and its card_type extra.
   */
  private void share(int how, int what, Class<?> screen, String cardType) {
    activity.findViewById(R.id.btnShare).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(how);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(what);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(screen.getName(), started.getComponent().getClassName());
    assertEquals(cardType, started.getStringExtra("card_type"));
  }

  @Test
  public void menuSignOutClearsSessionAndOpensSignIn() {
    // Gives sign-out a session to clear.
    ElnonoSession.getInstance().set("some-session");
    RoboMenu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    MenuItem signOut = menu.findItem(R.id.signout);
    assertEquals("Sign out", signOut.getTitle().toString());

    assertTrue(activity.onOptionsItemSelected(signOut));
    // Sign-out leaves the session preference as an empty string; the null default would only come
    // back if the key were removed.
    assertEquals("", activity.getSharedPreferences(ElnonoSession.SHARED_PREFS_NAME, 0)
        .getString("session", null));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(SigninActivity.class.getName(), started.getComponent().getClassName());
    // FLAG_ACTIVITY_CLEAR_TASK clears the task, so the card screen is not left behind the sign-in
    // screen.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(activity.isFinishing());
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
