/*
 * Exercises the sign-in screen against the stub server: the button's enablement by email format,
 * the toast and shake on a wrong password, and where a successful sign-in leads and what it logs.
 * Before each test newUser creates a fresh account, signs out and resets the welcome-tour flag, so
 * the first successful sign-in goes to the tour. signIn types both fields, then presses Enter or
 * clicks the button, and idles the main looper so the server's answer is handled before any
 * assertion.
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
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;
import com.elnono.util.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Sign in, usage logging. */
@RunWith(AppTestRunner.class)
public class SigninActivityTest {

  /**
   * Address of the account made in newUser; signIn types it into the email field.
   */
  private String email;

  @Before
  public void newUser() throws Exception {
    // Runs AsyncTask work inline so the sign-in request completes within the click or key press.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    email = TestUsers.signUp("Alan Turing");
    // Signing out leaves the screen with no session, and resetting the tour flag makes the tour
    // the first destination after sign-in.
    ElnonoSession.getInstance().signOut();
    Util.setPref("UserState.seenWelcomeTour", null);
  }

  @Test
  public void buttonNeedsValidEmail() {
    SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
    type(activity, R.id.signinEmail, "alan@test");
    assertFalse(activity.findViewById(R.id.btnSignin).isEnabled());
    type(activity, R.id.signinEmail, "alan@test.example");
    assertTrue(activity.findViewById(R.id.btnSignin).isEnabled());
  }

  @Test
  public void wrongPasswordShowsMessageAndShakesFields() {
    SigninActivity activity = signIn("wrong1", false);
    assertEquals("Invalid username or password. Please try again.",
        ShadowToast.getTextOfLatestToast());
    // Each of the two fields must carry exactly one animation after the failed attempt.
    assertEquals(1, shadowOf((View) activity.findViewById(R.id.signinEmail)).getAnimations().size());
    assertEquals(1, shadowOf((View) activity.findViewById(R.id.signinPassword)).getAnimations().size());
    assertFalse(ElnonoSession.getInstance().isSignedIn());
  }

  @Test
  public void signInOpensTourFirstThenCardViewAndLogs() throws Exception {
    // Signing in with Enter while the tour flag is unset must open WelcomeWallActivity.
    SigninActivity byEnter = signIn(TestUsers.PASSWORD, true);
    assertEquals(WelcomeWallActivity.class.getName(), started(byEnter));
    // No second activity may follow, so the Enter press (down and up) signs in only once.
    assertNull(shadowOf(byEnter).getNextStartedActivity());
    // A successful sign-in stores a non-empty session string in the session preferences.
    assertFalse(org.robolectric.RuntimeEnvironment.getApplication()
        .getSharedPreferences(ElnonoSession.SHARED_PREFS_NAME, 0).getString("session", "").isEmpty());

    // With the tour marked as seen, a sign-in by button goes straight to ViewCardActivity.
    Util.setPref("UserState.seenWelcomeTour", "true");
    assertEquals(ViewCardActivity.class.getName(), started(signIn(TestUsers.PASSWORD, false)));

    // The stub server appends client log entries to clientlog.txt in the directory named by
    // stubserver.dir; the last line must be this sign-in's stats entry with every listed field.
    List<String> log = Files.readAllLines(
        Path.of(System.getProperty("stubserver.dir"), "clientlog.txt"));
    String line = log.get(log.size() - 1);
    for (String field : new String[] {"Action=Elnono Sign In", "method=Generic", "type=stats",
        "ClientType=Elnono", "OS=android_", "device_type=", "device_id=", "ver=1"}) {
      assertTrue(line, line.contains(field));
    }
    // The Flurry agent must have logged the Sign In page view.
    assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
        .anyMatch(entry -> entry.msg.equals("event: PageView: Sign In")));
  }

  /** Signs in with one press of the Enter key, or with the button. */
  private SigninActivity signIn(String password, boolean enterKey) {
    SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
    type(activity, R.id.signinEmail, email);
    type(activity, R.id.signinPassword, password);
    if (enterKey) {
      View field = activity.findViewById(R.id.signinPassword);
      // Both key-down and key-up are sent, as a real key press would send them.
      field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
      field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    } else {
      activity.findViewById(R.id.btnSignin).performClick();
    }
    // Idling runs the callbacks the sign-in posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String started(SigninActivity activity) {
    // getNextStartedActivity returns null when nothing was started, so this throws
    // NullPointerException in that case and the test fails.
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  private static void type(SigninActivity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }
}
