/*
 * Shows a three-page swipeable welcome tour that puts the user's own name, email and photo on each
 * page. It also stores a preference that sign-in checks to skip the tour next time. onCreate reads
 * the contact fields once into member strings, and the adapter reads those members each time it
 * builds a page view. A page-change listener lights the indicator for the selected page and dims
 * the others. The Get Started button opens the card editor and closes the tour. Because the
 * preference is written in onCreate, simply opening this screen counts as having seen the tour.
 */
package com.elnono.cardsharing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.droidfu.util.FuMap;
import com.elnono.cardsharing.App;
import com.elnono.cardsharing.R;
import com.elnono.util.Util;

import java.util.Map;

import org.json.JSONObject;

public class WelcomeWallActivity extends AppActivity implements View.OnClickListener {
	private static final String TAG = "WelcomeWall";
	private WelcomePagerAdapter welcomePagerAdapter;
	/**
	 * This count should equal the number of indicator views in mPageIndicatorMap and the cases in
	 * instantiateItem's switch. A larger count would build pages with default text and no
	 * indicator.
	 */
	private static int NUM_AWESOME_VIEWS = 3;
	private ViewPager welcomePager;
	/**
	 * Keys are page positions 0 to 2, matching the positions passed to onPageSelected.
	 */
	protected FuMap<Integer, ImageView> mPageIndicatorMap;	
	private String mFullName = null;
	private String mEmail = null;
	private String mProfilePhoto = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_wall);
        
        // cache the page indicator views so we don't
        // have to call findViewById() each time we scroll
        mPageIndicatorMap = new FuMap<Integer, ImageView>()
    		.set(0, (ImageView) findViewById(R.id.pageIndicator0))
    		.set(1, (ImageView) findViewById(R.id.pageIndicator1))
    		.set(2, (ImageView) findViewById(R.id.pageIndicator2));
        
        // set listener for the Get Started button
        findViewById(R.id.btnGetStart).setOnClickListener(this);
        
        // update the user state so we don't show the welcome wall
        // to this user again
        Util.setPref("UserState.seenWelcomeTour", "true");
                
        // grab the user's contact card elements
        App app = (App) getApplication();
		JSONObject contact = app.getContact();
		String fieldVal;

        // Each of these members stays null when its contact value is empty, which leaves the
        // layout's default text or the silhouette in place on every page.
        fieldVal = contact.optString("fullName");
        if (fieldVal != null && fieldVal.length() > 0) {
        	mFullName = fieldVal;
        }

        // The home email is preferred; the work email is tried only when the home value is empty.
        fieldVal = contact.optString("homeEmail1");
        if (fieldVal != null && fieldVal.length() > 0) {
        	mEmail = fieldVal;
        }
        else {
        	fieldVal = contact.optString("workEmail1");
        	if (fieldVal != null && fieldVal.length() > 0) {
        		mEmail = fieldVal;
            }
        }

        // Obtain the current user's profile photo URL, prefering personal
		// over business photo
        fieldVal = contact.optString("homePhotoURL");
        if (fieldVal != null && fieldVal.length() > 0) {
        	mProfilePhoto = fieldVal;
        }
        else {
        	fieldVal = contact.optString("workPhotoURL");
        	if (fieldVal != null && fieldVal.length() > 0) {
        		mProfilePhoto = fieldVal;
            }
        }
        
        // The inner adapter reads mFullName, mEmail and mProfilePhoto, so those members are filled
        // before it is created and attached.
        welcomePagerAdapter = new WelcomePagerAdapter();
        
        welcomePager = (ViewPager) findViewById(R.id.welcome_pager);
        welcomePager.setAdapter(welcomePagerAdapter);
        welcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    @Override
		    public void onPageScrollStateChanged(int state) { }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		    @Override
		    public void onPageSelected(int position) {
		    	// update the page indicator
		    	for (Map.Entry<Integer, ImageView> pi : mPageIndicatorMap.entrySet()) {
		    		// The Integer key is unboxed here, so this compares values, not references.
		    		if (position == pi.getKey()) {
		    			pi.getValue().setImageResource(R.drawable.pageindicator_on);
		    		}
		    		else {
		    			pi.getValue().setImageResource(R.drawable.pageindicator_off);	
		    		}
		    	}
		    }
		});
    }
    
    @Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnGetStart:
				// Finishing removes the tour from the back stack, so Back from the editor does not
				// return here.
				startActivity(new Intent(this, EditCardActivity.class));
				finish();
				break;
		}
	}
	    
    private class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_AWESOME_VIEWS;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Each call inflates a new card, so no view is reused between positions.
			View view = getLayoutInflater().inflate(R.layout.welcome_card, null);
			
			// update user's name and email
			TextView fullNameField = (TextView)view.findViewById(R.id.full_name);
	        if (mFullName != null) {
	        	fullNameField.setText(mFullName);
	        }
	        
	        TextView emailField = (TextView)view.findViewById(R.id.email);
	        if (mEmail != null) {
	        	emailField.setText(mEmail);
	        }
				 				
			// update profile photo
			ImageView photo = (ImageView)view.findViewById(R.id.profile_photo);
	        if (mProfilePhoto != null) {
	        	showImage(photo, mProfilePhoto + "&size=70");
	        }
	        else {
	        	// use default generic silhouette photo
	        	photo.setImageResource(R.drawable.silhouette_40d);
	        }
	        
	        TextView header = (TextView)view.findViewById(R.id.welcome_header);
	        TextView desc = (TextView)view.findViewById(R.id.welcome_desc);
	        LinearLayout miniCard = (LinearLayout)view.findViewById(R.id.mini_card);
	    	LinearLayout.LayoutParams miniCardLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	LinearLayout frame = (LinearLayout)view.findViewById(R.id.welcome_card_frame);
	        
	        // The position chooses the header, description, background and the mini card's left
	        // margin. Page 0 uses a left margin of 140 and pages 1 and 2 use 10, all in pixels
	        // because LayoutParams margins are pixel values.
	        switch (position) {
			case 0:
		        header.setText(getString(R.string.say_hello));
	    		desc.setText(getString(R.string.update_info));
	    		miniCardLP.setMargins(140,20,0,0);
	            miniCard.setLayoutParams(miniCardLP);
	    		frame.setBackgroundResource(R.drawable.gfx_welcometour_card1);
				break;
			case 1:
		        header.setText(getString(R.string.give_out));
	    		desc.setText(getString(R.string.send_it));
	    		miniCardLP.setMargins(10,20,0,0);
	            miniCard.setLayoutParams(miniCardLP);
	    		frame.setBackgroundResource(R.drawable.gfx_welcometour_card2);
				break;
			case 2:
		        header.setText(getString(R.string.share_info));
	    		desc.setText(getString(R.string.fill_info));
	    		miniCardLP.setMargins(10,20,0,0);
	            miniCard.setLayoutParams(miniCardLP);
	    		frame.setBackgroundResource(R.drawable.gfx_welcometour_card3);
				break;
	        }
			
			((ViewPager) collection).addView(view, 0);
			
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}		
	}
}
