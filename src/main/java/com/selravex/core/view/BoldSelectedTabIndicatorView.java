/*
 * A LinearLayout tab indicator whose title text is bold while the selected flag is in its drawable
 * state, and a light sans-serif face otherwise. onFinishInflate looks up the TextView with id
 * android.R.id.title once, and each refreshDrawableState call rechecks the state and sets the
 * matching typeface.
 */
package com.selravex.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoldSelectedTabIndicatorView extends LinearLayout {
	
	/**
	 * A null family with BOLD gives the default font in bold.
	 */
	private static final Typeface selectedTypeface = Typeface.create((String) null, Typeface.BOLD);
	private static final Typeface unSelectedTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
	
	private TextView titleView;

	public BoldSelectedTabIndicatorView(Context context) {
	    super(context);
	}
	
	public BoldSelectedTabIndicatorView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BoldSelectedTabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    titleView = (TextView) this.findViewById(android.R.id.title);
	}

	@Override
	public void refreshDrawableState() {
	    super.refreshDrawableState();
	    boolean isTabSelected = false;

	    int[] drawableState = getDrawableState();
	    for (int i : drawableState) {
	        if (i == android.R.attr.state_selected) {
	            isTabSelected = true;
	            break;
	        }
	    }
	    // The typeface is set on every refresh, so the layout must supply a TextView with id title
	    // for titleView to be found in onFinishInflate.
	    setTabSelected(isTabSelected);
	}
	
	private void setTabSelected(boolean isTabSelected) {
	    if (isTabSelected) {
	        titleView.setTypeface(selectedTypeface);
	    } else {
	        titleView.setTypeface(unSelectedTypeface);
	    }
	}
}
