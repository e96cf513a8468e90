package com.elnono.cardsharing.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.github.droidfu.concurrent.BetterAsyncTask;
import com.github.droidfu.util.FuMap;
import com.elnono.util.Util;

/**
 * AppActivity extends BetterDefaultActivity which provides methods to show
 * indeterminate progress bars (to provide feedback between user actions, or to
 * simply block user interaction to prevent certain kinds of behavior).
 * AppActivity defines default user feedback requirements and functions which
 * are reused in each activity that extends it (displays Toasts on activity
 * creation/resume if no Network is found, onCreateOptionsMenu and options item
 * selected handlers, Flurry page view logging, etc)
 */
public class AppActivity extends BetterDefaultActivity {
	/**
	 * Menu creation and menu item handling are passed to core.
	 */
	protected AppActivityCore core = new AppActivityCore(this);

	/**
	 * Keys are getLocalClassName() values, relative to the application package. Activities not
	 * listed log only a plain page view.
	 */
	protected FuMap<String, String> mPageViewMap = new FuMap<String, String>()
			.set("activities.ElnonoActivity", "Signed Out Home")
			.set("activities.SigninActivity", "Sign In")
			.set("activities.SignupActivity", "Sign Up")
			.set("activities.WelcomeWallActivity", "Welcome Tour")
			.set("activities.ViewCardActivity", "View Card")
			.set("activities.EditCardActivity", "Edit Card")
			.set("activities.ShareCardViaEmailActivity", "Share via Email")
			.set("activities.ABPickerActivity", "AB Picker");

	/**
	 * Lifecycle methods that start and end Flurry sessions and log screen
	 * change events.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// This Flurry session is paired with the end in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows a warning only and does not block the activity.
		if (!Util.hasNetworkConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"Network unreachable at " + "this time. Please try again "
							+ "later.", Toast.LENGTH_LONG).show();
		}
		logFlurryPageView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Util.hasNetworkConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"Network unreachable at " + "this time. Please try again "
							+ "later.", Toast.LENGTH_LONG).show();
		}
		logFlurryPageView();
	}

	/**
	 * Events Handlers
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return core.onActivityCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return core.onOptionsItemSelected(item);
	}

	/**
	 * Downloads the image off the UI thread and shows it in the view when it arrives. A failed
	 * download gives a null bitmap, which leaves the view empty.
	 */
	protected void showImage(final ImageView view, final String url) {
		new BetterAsyncTask<Void, Void, Bitmap>(this) {
			@Override
			protected void handleError(Context context, Exception e) {
				e.printStackTrace();
			}

			@Override
			protected Bitmap doCheckedInBackground(Context context, Void... params) throws Exception {
				return Util.getImageBitmap(url);
			}

			@Override
			protected void after(Context context, Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}.execute();
	}

	// ----------------
	// Flurry Methods

	/**
	 * Logs which content view/screen view is generating the activity on create
	 * and resume events.
	 */
	private void logFlurryPageView() {
		FlurryAgent.onPageView();
		// A named event is logged only for mapped screens.
		if (mPageViewMap.containsKey(getLocalClassName())) {
			FlurryAgent.onEvent("PageView: "
					+ mPageViewMap.get(getLocalClassName()));
		}
	}
}
