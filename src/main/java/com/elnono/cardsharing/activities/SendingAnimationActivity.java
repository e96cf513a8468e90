/*
 * Shows the shared contact's name, job title, company and photo while a spinner runs in the title
 * bar. Two seconds after creation it slides the mini card upward, then advances the button and
 * icon flippers and changes the title to mark the card as sent. Control runs from onCreate through
 * a delayed moveCard to the animation's end callback, which calls afterMoveCard. The back button
 * finishes the activity at any point.
 */
package com.elnono.cardsharing.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnono.cardsharing.App;
import com.elnono.cardsharing.R;

import org.json.JSONObject;

public class SendingAnimationActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// The progress feature is requested before setContentView because Android throws when a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.sending_animation);
        setTitle("Sending your card now...");
        setProgressBarIndeterminateVisibility(true);	            
        
        App app = (App) getApplication();
        // The contact comes from the application object. optString returns an empty string for a
        // missing key, so absent fields show as blank text.
        JSONObject contact = app.getContact();

        TextView fullName = (TextView) findViewById(R.id.full_name);
        fullName.setText(contact.optString("fullName"));

        TextView jobTitle = (TextView) findViewById(R.id.job_title);
        jobTitle.setText(contact.optString("jobTitle"));
        
        TextView company = (TextView) findViewById(R.id.company);
        company.setText(contact.optString("company"));

        String profilePhoto = null;
        
        // The home photo URL is preferred over the work one. optString yields "" rather than null
        // for a missing key, so the length test decides. For example, with only workPhotoURL set,
        // the home check fails and the work URL is used.
        String fieldVal = contact.optString("homePhotoURL");
        if(fieldVal != null && fieldVal.length() > 0) {
            profilePhoto = fieldVal;
        } else {
            fieldVal = contact.optString("workPhotoURL");
            if(fieldVal != null && fieldVal.length() > 0) {
                profilePhoto = fieldVal;
            }
        }

        ImageView profilePhotoImg = (ImageView) findViewById(R.id.profile_photo);

        if(profilePhoto != null) {
            // Query parameters asking for a 70-pixel square rendition are appended to the photo
            // URL. With no photo URL, the bundled silhouette is shown instead.
            showImage(profilePhotoImg, profilePhoto + "?size=70&style=square");
        }
        else {
            profilePhotoImg.setImageResource(R.drawable.silhouette_70d);
        }
        
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doViewCard();
			}
		});
		
		// The Handler is bound to this thread's looper, so moveCard runs on the UI thread 2000 ms
		// after onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	moveCard();
		    }
		}, 2000);		
	}
	
	public void moveCard() {  
		
		// X stays at 0 while Y goes from the view's own position to 500 pixels above it, which
		// makes an upward slide.
		TranslateAnimation  moveBottomtoTop = new TranslateAnimation (
                                                  Animation.ABSOLUTE, 0.0f,
                                                  Animation.ABSOLUTE, 0.0f,
                                                  Animation.RELATIVE_TO_SELF, 0.0f,
                                                  Animation.ABSOLUTE, -500.0f );
	    
		moveBottomtoTop.setDuration(500);
		// setFillAfter keeps the card at its end position after the 500 ms run. Without it the
		// view would snap back to where it started.
		moveBottomtoTop.setFillAfter(true);
		
		moveBottomtoTop.setAnimationListener(new Animation.AnimationListener(){
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	// Only the end callback does work, so the flippers and title change only after the
	        	// card has finished moving.
	        	afterMoveCard();
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	        @Override
	        public void onAnimationStart(Animation animation) {
	        }
	    });
	    	    
	    LinearLayout ll = (LinearLayout)findViewById(R.id.mini_card);
	    ll.startAnimation(moveBottomtoTop);
	}

	public void afterMoveCard() {
		ViewFlipper buttonFlipper = (ViewFlipper) findViewById(R.id.button_flipper);
		buttonFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		buttonFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		// showNext advances each flipper by one child. The push-up animations are set just before
		// it, so the switch slides into place.
		buttonFlipper.showNext();

		ViewFlipper iconFlipper = (ViewFlipper) findViewById(R.id.icon_flipper);
		iconFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		iconFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		iconFlipper.showNext();

		setTitle("Card Sent!");
		setProgressBarIndeterminateVisibility(false);
	}
	
	public void doViewCard() {
		finish();
	}
}
