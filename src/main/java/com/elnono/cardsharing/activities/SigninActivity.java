package com.elnono.cardsharing.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.droidfu.concurrent.BetterAsyncTask;
import com.github.droidfu.util.FuMap;
import com.elnono.api.ElnonoAuth;
import com.elnono.cardsharing.ActionBar;
import com.elnono.cardsharing.AppHttp;
import com.elnono.cardsharing.R;
import com.elnono.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Sign-in screen. The button or Enter in either field submits email and password, and the action
 * bar links to sign-up.
 */
public class SigninActivity extends AppActivity implements View.OnClickListener, View.OnKeyListener {
	private static final String TAG = "SigninActivity";
	private EditText mEmailField;
	private EditText mPasswordField;
	private Button mSigninBtn;
	private ActionBar mActionBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signin);
        
        mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.addActionTextItem(R.string.sign_up, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSignup();
			}
		});
        
        // Add a listener to validate the email entered, so that
		// if the user entered an invalid email address then we 
		// don't allow the user to click on the Signin button
		TextWatcher emailWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Validate the email was entered correctly
				final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(".+@.+\\.[a-zA-Z]+");
				Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(mEmailField.getText());
				if (!emailMatcher.matches()) {
					mSigninBtn.setEnabled(false);
					// Alpha 100 of 255 dims the disabled button, and 255 restores full opacity.
					mSigninBtn.getBackground().setAlpha(100);
				}
				else {
					mSigninBtn.setEnabled(true);
					mSigninBtn.getBackground().setAlpha(255);
				}
			}

			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		};
		
		// The watcher uses mEmailField and mSigninBtn, which are both assigned in onCreate before
		// any user edit can trigger it.
		mEmailField = (EditText) findViewById(R.id.signinEmail);
		mPasswordField = (EditText) findViewById(R.id.signinPassword);
		mEmailField.addTextChangedListener(emailWatcher);
		mEmailField.setOnKeyListener(this);
		mPasswordField.setOnKeyListener(this);

		// Setup the signin button, disable it because no email was entered yet
		mSigninBtn = (Button) findViewById(R.id.btnSignin);
		mSigninBtn.setOnClickListener(this);
		// Starts disabled because the email field starts empty, which the pattern rejects.
		mSigninBtn.setEnabled(false);
		mSigninBtn.getBackground().setAlpha(100);
	}
    
	public void doSignIn() {
        // The network call runs off the UI thread. Moving to the next screen happens in
        // onSignedIn, not in after().
        BetterAsyncTask<Void, Void, Boolean> signInTask = new BetterAsyncTask<Void, Void, Boolean>(this) {
        	@Override
            protected void after(Context context, Boolean signedIn) {
        		// Do nothing, see onSignedIn() which runs when ElnonoAuth returns from server
        	}

            @Override
            protected void handleError(Context context, Exception e) {
            	e.printStackTrace();
            	// Walks to the innermost cause so the toast shows the root message and not a
            	// wrapper's.
            	Throwable cause = e;
            	while (cause.getCause() != null) {
            		cause = cause.getCause();
            	}
            	Toast toast = Toast.makeText(getApplicationContext(), cause.getMessage(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 180);
				toast.show();
				
            	// shake animation for email and password boxes
            	Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            	findViewById(R.id.signinEmail).startAnimation(shake);
            	findViewById(R.id.signinPassword).startAnimation(shake);
            }

            @Override
            protected Boolean doCheckedInBackground(Context context, Void... params) throws Exception {
        		/* Calls ElnonoAuth to sign in the user with the given username / email and password */
        		JSONObject sessionRequest = new JSONObject();
        		JSONObject authByIdentity = new JSONObject();
        		
        		authByIdentity.put("identity", mEmailField.getText());
        		authByIdentity.put("password", mPasswordField.getText());
        		
        		JSONObject authInfo = new JSONObject();
        		authInfo.put("authByIdentity", authByIdentity);
        		authInfo.put("sessionType", "LongSession");

        		sessionRequest.put("authInfo", authInfo);
        		
            	if (ElnonoAuth.getSession(sessionRequest)) {
            		// Called from the background thread, so the next screen is started before
            		// after() runs.
            		onSignedIn();
            		return true;
            	}
            	return false;
            }
        };

		signInTask.execute();
	}
	
	public void doSignup() {
		startActivity(new Intent(this, SignupActivity.class));
		// Finishing means Back from sign-up does not return to this screen.
		finish();
	}
	
	/**
	 * Logs the sign-in, then opens ViewCardActivity if the tour pref is exactly "true", and the
	 * welcome tour otherwise.
	 */
	public void onSignedIn() {
		// Tell Flurry what you did
		FlurryAgent.onEvent("Action: Elnono Sign In");		
		// Tell the app's own analytics what you did
		FuMap<String, String> logMap = new FuMap<String, String>()
			.set("Action", "Elnono Sign In");
		AppHttp.get().sendLog(logMap);

		// Have they seen the welcome tour yet?
		String seenWT = Util.getPref("UserState.seenWelcomeTour");
		Log.d(TAG, "User has seen WelcomeTour before? " + seenWT);
        // With the literal first, a null pref takes the tour branch without throwing.
        if ("true".equals(seenWT)) {
        	// yes, let them continue on to their business card app
        	startActivity(new Intent(this, ViewCardActivity.class));
        }
        else {
        	// no, send them to the welcome tour
        	startActivity(new Intent(this, WelcomeWallActivity.class));	
        }
        
		// RESULT_OK tells a caller that started this screen for a result that sign-in succeeded.
		setResult(RESULT_OK, null);
        finish();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnSignin:
            	doSignIn();
				break;
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Validate the email was entered correctly
		final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(".+@.+\\.[a-zA-Z]+");
		Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(mEmailField.getText());

		// Acting only on ACTION_DOWN keeps one Enter press from starting twice.
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
			event.getKeyCode() == KeyEvent.KEYCODE_ENTER && 
			emailMatcher.matches() &&
			mPasswordField.getText().length() > 0) 
		{
			doSignIn();
		}
		return false;
	}
}
