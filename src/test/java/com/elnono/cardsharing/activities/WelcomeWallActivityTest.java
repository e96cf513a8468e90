/*
 * Runs the welcome tour for a newly signed-up user. Opening it marks the tour as seen, and its
 * pager has three pages showing the user's name, email and a default silhouette photo. The page
 * indicators follow the current page, and Get Started opens the card editor and closes the tour.
 * indicator and resource report which drawable resource an image view was given, through
 * Robolectric's shadow of the drawable.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;
import com.elnono.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Welcome tour. */
@RunWith(AppTestRunner.class)
public class WelcomeWallActivityTest {

  @Test
  public void tourShowsUserPagesWithIndicatorsAndGetStartedOpensEditor() throws Exception {
    String email = TestUsers.signUp("Barbara Liskov");
    WelcomeWallActivity activity = Robolectric.buildActivity(WelcomeWallActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The seen flag is stored as the string "true".
    assertEquals("true", Util.getPref("UserState.seenWelcomeTour"));

    ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_pager);
    assertEquals(3, pager.getAdapter().getCount());
    // findViewById on the pager searches the pages it has built and returns the first match.
    assertEquals("Barbara Liskov", ((TextView) pager.findViewById(R.id.full_name)).getText());
    assertEquals(email, ((TextView) pager.findViewById(R.id.email)).getText());
    // A user without a photo gets the silhouette drawable.
    assertEquals(R.drawable.silhouette_40d, resource(
        ((ImageView) pager.findViewById(R.id.profile_photo)).getDrawable()));

    // Moving to the third page (index 2) must switch on only the third indicator.
    pager.setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.pageindicator_off, indicator(activity, R.id.pageIndicator0));
    assertEquals(R.drawable.pageindicator_off, indicator(activity, R.id.pageIndicator1));
    assertEquals(R.drawable.pageindicator_on, indicator(activity, R.id.pageIndicator2));

    activity.findViewById(R.id.btnGetStart).performClick();
    assertEquals(EditCardActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // Get Started also finishes the tour, so back does not return to it.
    assertTrue(activity.isFinishing());
  }

  private static int indicator(WelcomeWallActivity activity, int id) {
    return resource(((ImageView) activity.findViewById(id)).getDrawable());
  }

  /**
   * Reads the resource id the drawable was created from, so tests compare resource ids and not
   * drawable objects.
   */
  private static int resource(Drawable drawable) {
    return shadowOf(drawable).getCreatedFromResId();
  }
}
