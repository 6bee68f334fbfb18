package com.selravex.core.util;

/**
 * 
 * Hold the information about whether or not the activities in the application are visible to the user.
 *
 */

public class VisibilityManager {
	private static VisibilityManager _instance;
	
	private boolean mIsVisible = false;
	
	public static VisibilityManager getInstance() {
		if (_instance == null) {
			_instance = new VisibilityManager();
		}
		return _instance;
	}
	
	public void setIsVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}
	
	public boolean getIsVisible() {
		return mIsVisible;
	}
}
