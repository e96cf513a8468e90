/*
 * Starts the app under Robolectric and checks the launch path and crash reporting. launch()
 * resolves the launcher activity the way the package manager does. The first test uses it to
 * expect the sign-in screen with its sign-in button disabled. Both tests rely on the App class
 * having made ACRA's ErrorReporter the default uncaught-exception handler. The second test hands
 * an exception to ACRA directly and reads back the notification it posts.
 */
package com.elnono.cardsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnono.cardsharing.activities.SigninActivity;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start the app, crash reports. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

  /** Launches the manifest's MAIN/LAUNCHER activity, as the phone does. */
  static Activity launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry from the manifest, so the test
    // follows the manifest rather than naming the activity; it returns null if none is declared.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // asSubclass throws ClassCastException if the launcher class is not an Activity.
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() runs create, start, post-create, resume and visible, so the returned activity has
    // its views in place as on a device.
    return Robolectric.buildActivity(launcher, intent).setup().get();
  }

  @Test
  public void launcherOpensSignInWithAcraInstalled() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    // ACRA must already have replaced the default handler during application startup, before any
    // activity runs.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);

    Activity activity = launch();
    assertTrue(activity instanceof SigninActivity);
    assertFalse(activity.findViewById(R.id.btnSignin).isEnabled());
  }

  @Test
  public void crashIsReportedAsNotificationWithAppStrings() {
    Application app = RuntimeEnvironment.getApplication();
    // The uncaught-exception handler's own path, less its final step of killing the process;
    // in NOTIFICATION mode the report is saved and notified at the next start.
    ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
    // Without this call the notification list would still be empty and get(0) below would throw.
    ACRA.getErrorReporter().checkReportsOnApplicationStart();

    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    // The ticker and title are compared with the app's own string resources, not literal text.
    assertEquals(app.getString(R.string.crash_notif_ticker_text), notification.tickerText.toString());
    assertEquals(app.getString(R.string.crash_notif_title),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
  }
}
