package com.elnono.cardsharing.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.elnono.api.ElnonoSession;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.R;

/**
 * The options menu every AppActivity shares: it holds the sign-out item.
 */
public class AppActivityCore {

	private final Activity mActivity;

	public AppActivityCore(Activity activity) {
		mActivity = activity;
	}

	public boolean onActivityCreateOptionsMenu(Menu menu) {
		mActivity.getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Sign out clears the session and the cached contact, then opens the sign-in screen on a
	 * cleared task. Other items are left to the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.signout:
			ElnonoSession.getInstance().signOut();
			((App) mActivity.getApplication()).setContact(null);
			Intent intent = new Intent(mActivity, SigninActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			mActivity.finish();
			return true;
		}
		return false;
	}
}
