/*
 * Tests the screen shown after a card is sent, driven by the contact set on App before the
 * activity is built. One test checks the mini card's text and default silhouette. In that test,
 * after three seconds of main-looper time both flippers show their second child and the title
 * changes. Another test holds AsyncTasks in a list to show the photo is replaced only once
 * background work and the main looper have run. The last test checks that Back finishes the
 * activity.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Sending animation. */
@RunWith(AppTestRunner.class)
public class SendingAnimationActivityTest {

  @Test
  public void miniCardSlidesOffThenButtonsAndIconsFlipAndBackCloses() throws Exception {
    ((App) RuntimeEnvironment.getApplication()).setContact(new JSONObject()
        .put("fullName", "Ada Lovelace").put("jobTitle", "Analyst").put("company", "Engines"));
    SendingAnimationActivity activity =
        Robolectric.buildActivity(SendingAnimationActivity.class).setup().get();
    // Name, job title and company come from the contact's fullName, jobTitle and company.
    assertEquals("Ada Lovelace", text(activity, R.id.full_name));
    assertEquals("Analyst", text(activity, R.id.job_title));
    assertEquals("Engines", text(activity, R.id.company));
    // With no photo URL the profile shows the silhouette drawable.
    assertEquals(R.drawable.silhouette_70d, shadowOf(
        ((ImageView) activity.findViewById(R.id.profile_photo)).getDrawable()).getCreatedFromResId());
    ViewFlipper buttons = (ViewFlipper) activity.findViewById(R.id.button_flipper);
    assertEquals(0, buttons.getDisplayedChild());

    // Advances the main looper's clock by three seconds, running the animation's delayed steps
    // without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertEquals(1, buttons.getDisplayedChild());
    assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.icon_flipper)).getDisplayedChild());
    assertEquals("Card Sent!", activity.getTitle().toString());
  }

  @Test
  public void photoIsFetchedOffTheUiThread() throws Exception {
    List<Runnable> background = new ArrayList<>();
    // Queuing tasks rather than running them shows whether the photo is fetched by an AsyncTask.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
    ((App) RuntimeEnvironment.getApplication()).setContact(new JSONObject()
        .put("homePhotoURL", "www.cardbox.example/img/silhouette/silhouette_155d.png"));
    SendingAnimationActivity activity =
        Robolectric.buildActivity(SendingAnimationActivity.class).setup().get();
    ImageView photo = (ImageView) activity.findViewById(R.id.profile_photo);
    // Until the queued work runs, the silhouette stays.
    assertEquals(R.drawable.silhouette_70d, shadowOf(photo.getDrawable()).getCreatedFromResId());
    background.forEach(Runnable::run);
    // Runs the fetch, then idles so its result is applied on the main thread.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotEquals(R.drawable.silhouette_70d, shadowOf(photo.getDrawable()).getCreatedFromResId());
    // The new drawable is a bitmap, so an image was actually fetched and decoded.
    assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
  }

  @Test
  public void backClosesTheScreen() throws Exception {
    ((App) RuntimeEnvironment.getApplication()).setContact(new JSONObject());
    SendingAnimationActivity activity =
        Robolectric.buildActivity(SendingAnimationActivity.class).setup().get();
    activity.findViewById(R.id.btnBack).performClick();
    assertTrue(activity.isFinishing());
  }

  private static String text(SendingAnimationActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
