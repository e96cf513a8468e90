/*
 * Collects a full name, email and password, and keeps the signup button enabled only while all
 * three pass simple length and pattern checks. A click or an Enter key runs a background task that
 * creates the account and then opens a long session with the same email and password. Only when
 * both server calls succeed does onSignedUp log the event to two analytics channels, start the
 * welcome wall and finish with RESULT_OK. An exception from either call shows a toast with the
 * innermost cause's message.
 */
package com.elnono.cardsharing.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.droidfu.concurrent.BetterAsyncTask;
import com.github.droidfu.util.FuMap;
import com.elnono.api.ElnonoAuth;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.AppHttp;
import com.elnono.cardsharing.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignupActivity extends AppActivity implements View.OnClickListener, View.OnKeyListener {
	private static final String TAG = "SignupActivity";
	private EditText mFullnameField;
	private EditText mEmailField;
	private EditText mPasswordField;
	private Button mSignupBtn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup);
        
		// Keeps the soft keyboard hidden when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Add a listener to validate the full name, email and password fields later
		TextWatcher signupFieldsWatcher = new TextWatcher() {
			// One watcher is shared by all three fields, so whichever field changes, every rule is
			// re-checked against the current text of all three. Example: a name of "Al" (2
			// characters) keeps the button disabled even with a valid email and a 6-character
			// password.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Validate the email was entered correctly
				final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(".+@.+\\.[a-zA-Z]+");
				Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(mEmailField.getText());
				
				// Is there enough data to enable the signup button yet?
				// 3 characters at least for full name
				// 1 @ and 1 . for email
				// 6 characters at least for password
				if ((mFullnameField.getText().length() >= 3) &&
					emailMatcher.matches() &&
					mPasswordField.getText().length() >= 6)
				{
					mSignupBtn.setEnabled(true);
					mSignupBtn.getBackground().setAlpha(255);
				}
				else {
					// An alpha of 100 out of 255 dims the button so its disabled state is visible;
					// 255 restores full opacity.
					mSignupBtn.setEnabled(false);
					mSignupBtn.getBackground().setAlpha(100);
				}
			}

			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		};
		
		mFullnameField = (EditText) findViewById(R.id.signupFullName);
		mEmailField = (EditText) findViewById(R.id.signupEmail);
		mPasswordField = (EditText) findViewById(R.id.signupPassword);
		mFullnameField.addTextChangedListener(signupFieldsWatcher);
		mEmailField.addTextChangedListener(signupFieldsWatcher);
		mPasswordField.addTextChangedListener(signupFieldsWatcher);
		mFullnameField.setOnKeyListener(this);
		mEmailField.setOnKeyListener(this);
		mPasswordField.setOnKeyListener(this);

		// Setup the signup button to create an account
		mSignupBtn = (Button) findViewById(R.id.btnSignup);
		// Starts disabled to match the empty fields, because the watcher only runs once some text
		// changes.
		mSignupBtn.setOnClickListener(this);
		mSignupBtn.setEnabled(false);
		mSignupBtn.getBackground().setAlpha(100);
		
		TextView tos = (TextView) findViewById(R.id.tosAgreement);
		// Returning an empty string makes each link target the given base URL alone, with none of
		// the matched text appended.
		Linkify.TransformFilter tosMatchFilter = new Linkify.TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
              return "";
            }
        };
		Pattern tosPattern = Pattern.compile("Terms of Service");
		String tosUrl = "http://www.cardshare.example/support/tos";
		// The same TextView gets two link passes, one per phrase, each pointing at its own page.
		Linkify.addLinks(tos, tosPattern, tosUrl, null, tosMatchFilter);
		Pattern priPattern = Pattern.compile("Privacy Policy");
		String priUrl = "http://www.cardshare.example/about/privacy_policy";
		Linkify.addLinks(tos, priPattern, priUrl, null, tosMatchFilter);
	}
	
	public void doSignup() {
        BetterAsyncTask<Void, Void, Boolean> signUpTask = new BetterAsyncTask<Void, Void, Boolean>(this) {
        	@Override
            protected void after(Context context, Boolean signedUp) {
        		// Do nothing, see onSignedUp() which runs when ElnonoAuth returns from server
        	}

            @Override
            protected void handleError(Context context, Exception e) {
            	e.printStackTrace();
            	// Walks to the innermost cause so the toast shows that message rather than a
            	// wrapper's.
            	Throwable cause = e;
            	while (cause.getCause() != null) {
            		cause = cause.getCause();
            	}
            	Toast toast = Toast.makeText(getApplicationContext(), cause.getMessage(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 180);
				toast.show();
            }

            @Override
            protected Boolean doCheckedInBackground(Context context, Void... params) throws Exception {
        		/* Signs up the user with ElnonoAuth, then opens a session for the new account */
        		JSONObject createUserRequest = new JSONObject();
        		createUserRequest.put("name", mFullnameField.getText());
        		createUserRequest.put("email", mEmailField.getText());
        		createUserRequest.put("password", mPasswordField.getText());
				createUserRequest.put("createdBy", "AndroidOS");
				// The session request is built only after createUser returns true. It uses the
				// email as the identity and the same password, in the same shape as the sign-in
				// request.
				if (ElnonoAuth.createUser(createUserRequest)) {
	            	JSONObject sessionRequest = new JSONObject();
	        		JSONObject authByIdentity = new JSONObject();
	        		authByIdentity.put("identity", mEmailField.getText());
	        		authByIdentity.put("password", mPasswordField.getText());			
	        		JSONObject authInfo = new JSONObject();
	        		authInfo.put("authByIdentity", authByIdentity);
	        		authInfo.put("sessionType", "LongSession");
	        		sessionRequest.put("authInfo", authInfo);
	        		if (ElnonoAuth.getSession(sessionRequest)) {
	        			// onSignedUp is called from inside doCheckedInBackground, before the
	        			// task's after callback runs.
	        			onSignedUp();
	        			return true;
	        		}
				}
            	// Reached when either server call returns false; after() does nothing with this
            	// value.
            	return false;
            }
        };

		signUpTask.execute();
	}
	
	public void onSignedUp() {
		// Tell Flurry what you did
		FlurryAgent.onEvent("Action: Elnono Create Account");		
		// Tell the app's own analytics what you did
		FuMap<String, String> logMap = new FuMap<String, String>()
			.set("Action", "Elnono Create Account");
		AppHttp.get().sendLog(logMap);
        
		App app = (App)getApplication();
		app.getContact();
		
		// Jump to the welcome wall for the new user to the app
		Intent i = new Intent(this, WelcomeWallActivity.class);
		startActivity(i);
		setResult(RESULT_OK, null);
        finish();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnSignup:
            	doSignup();
				break;
		}
	}

	/**
	 * Enter submits only under the same thresholds the watcher uses for the button. Returning
	 * false leaves the key event to be handled as usual by the field.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Validate the email was entered correctly
		final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(".+@.+\\.[a-zA-Z]+");
		Matcher emailMatcher = EMAIL_ADDRESS_PATTERN.matcher(mEmailField.getText());
		
		// Acting only on ACTION_DOWN keeps one Enter press from starting twice.
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
			event.getKeyCode() == KeyEvent.KEYCODE_ENTER && 
			mFullnameField.getText().length() >= 3 &&
			emailMatcher.matches() &&
			mPasswordField.getText().length() >= 6)
		{
			doSignup();
		}
		return false;
	}
}
