/*
 * Tests the sign-up screen: the rule that enables its button, a successful sign-up that opens a
 * session, stores the contact on the App and opens the welcome tour, the server's refusal of an
 * email already used, and that one Enter press signs up once. open() signs out and builds a fresh
 * screen before each test. fill types all three fields of whichever screen activity holds; the
 * tests then click or press Enter and idle the main looper so the server reply is handled.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elnono.api.ElnonoSession;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Sign up. */
@RunWith(AppTestRunner.class)
public class SignupActivityTest {

  /**
   * Screen that fill types into; the second test points it at a new screen.
   */
  private SignupActivity activity;

  @Before
  public void open() {
    // Runs AsyncTask work inline so the sign-up request completes within the click.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ElnonoSession.getInstance().signOut();
    activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
  }

  @Test
  public void buttonNeedsNameOfThreeValidEmailAndPasswordOfSix() {
    // Each of the first three calls breaks one rule: a two-letter name, an email with no dotted
    // domain, a five-character password. Only the fourth meets all three and enables the button.
    fill("Al", "al@test.example", "secret");
    assertFalse(activity.findViewById(R.id.btnSignup).isEnabled());
    fill("Ali", "al@test", "secret");
    assertFalse(activity.findViewById(R.id.btnSignup).isEnabled());
    fill("Ali", "al@test.example", "secre");
    assertFalse(activity.findViewById(R.id.btnSignup).isEnabled());
    fill("Ali", "al@test.example", "secret");
    assertTrue(activity.findViewById(R.id.btnSignup).isEnabled());
  }

  @Test
  public void signUpOpensSessionLoadsContactAndOpensTour() throws Exception {
    String email = TestUsers.newEmail();
    fill("Grace Hopper", email, TestUsers.PASSWORD);
    activity.findViewById(R.id.btnSignup).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(WelcomeWallActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(ElnonoSession.getInstance().isSignedIn());
    // The contact kept on the App after sign-up holds the typed name and the email as homeEmail1.
    JSONObject contact = ((App) activity.getApplication()).getContact();
    assertEquals("Grace Hopper", contact.getString("fullName"));
    assertEquals(email, contact.getString("homeEmail1"));

    // The same email again is refused by the server with its claimed-email code.
    SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
    // fill writes to the activity field, so it must point at the second screen before filling.
    activity = again;
    fill("Someone Else", email, "another");
    again.findViewById(R.id.btnSignup).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Email has been claimed. Please use a different email.",
        ShadowToast.getTextOfLatestToast());
    // After the refusal the screen stays open so the user can change the email.
    assertFalse(again.isFinishing());
  }

  @Test
  public void onePressOfEnterSignsUpOnce() {
    fill("Grace Hopper", TestUsers.newEmail(), TestUsers.PASSWORD);
    View field = activity.findViewById(R.id.signupPassword);
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(WelcomeWallActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // Only one activity was started, so the Enter press signed up once and not twice.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // No toast appeared, so no refusal or error followed the single sign-up.
    assertNull(ShadowToast.getLatestToast());
  }

  private void fill(String name, String email, String password) {
    ((EditText) activity.findViewById(R.id.signupFullName)).setText(name);
    ((EditText) activity.findViewById(R.id.signupEmail)).setText(email);
    ((EditText) activity.findViewById(R.id.signupPassword)).setText(password);
  }
}
