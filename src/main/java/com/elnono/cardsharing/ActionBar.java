/*
 * Provides a custom action bar that inflates its layout once in the constructor and keeps
 * references to the logo, title, divider and item container. Callers add text or icon buttons one
 * at a time, and each button is appended to the right of the existing ones. The divider appears
 * once any item has been added. Several setters keep their signatures but have no effect.
 */
package com.elnono.cardsharing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionBar extends RelativeLayout {

	private LayoutInflater mInflater;
    private LinearLayout mActionItemsContainer;
    private TextView mTitleView;
	private ImageView mLogoView;
	private View mDivider;

    public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The bar layout is inflated without a parent and then attached as this view's child.
		RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.actionbar, null);

		this.addView(barView);

		mLogoView = (ImageView) barView.findViewById(R.id.actionbar_home_logo);
		mDivider = barView.findViewById(R.id.actionbar_divider);

		mTitleView = (TextView) barView.findViewById(R.id.actionbar_title);

		mActionItemsContainer = (LinearLayout) barView.findViewById(R.id.actionbar_actionItems);

    }

    /*
     * Currently does nothing.
     */
    public void setHomeLogo(int resId) {
       
    }
    
    /*
     * Currently does nothing.
     */
    public void setHomeLogo(int resId, OnClickListener onClickListener) {
    	
    }
    
    /*
     * Currently does nothing.
     */
    public void setTitle(CharSequence title) {
    	
    }
    
    /*
     * Currently does nothing.
     */
    public void setTitle(int resid) {
        
    }
    
    /*
     * Shows the divider of the ActionBar
     */
    public void showDivider() {
    	mDivider.setVisibility(VISIBLE);
    }
    
    public void hideDivider() {
    	// INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
    	mDivider.setVisibility(INVISIBLE);
    }

    /*
     * Add a text item to the ActionBar from a string resource id
     */
    public void addActionTextItem(int textResourceId, View.OnClickListener onClickListener) {
    	// Passing the container with attachToRoot false gives the item layout parameters that suit
    	// the container without attaching it. The addView call below does the attaching.
    	View view = mInflater.inflate(R.layout.actionbar_text_item, 
    			mActionItemsContainer, false);
    	Button textItem = (Button) view.findViewById(R.id.actionbar_item);
    	textItem.setText(textResourceId);
    	textItem.setOnClickListener(onClickListener);
    	// Inserting at the current child count appends, so items appear in the order they were
    	// added.
    	mActionItemsContainer.addView(view, mActionItemsContainer.getChildCount());
    	
    	// The divider is shown each time an item is added and is never hidden here.
    	showDivider();
	}

    /*
     * Add an image item to the ActionBar from an Image resource id
     */
    public void addActionIconItem(int iconResourceId, View.OnClickListener onClickListener) {
    	
    	View view = mInflater.inflate(R.layout.actionbar_icon_item, 
    			mActionItemsContainer, false);
    	
    	ImageButton iconItem = (ImageButton) view.findViewById(R.id.actionbar_item);
    	iconItem.setImageResource(iconResourceId);
    	iconItem.setOnClickListener(onClickListener);
    	mActionItemsContainer.addView(view, mActionItemsContainer.getChildCount());
    	
    	showDivider();
    }

    /**
     * Does not remove anything yet; always returns true.
     */
    public boolean removeActionItemAt(int index) {
    	return true;
        
    }
}
