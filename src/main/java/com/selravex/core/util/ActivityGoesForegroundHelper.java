/*
 * Detects when the app moves between background and foreground, using a started-activity counter
 * and flags held in static fields that every instance shares. onStart and onStop move the counter,
 * and onWindowFocusChanged records focus. A stop that leaves the app backgrounded sets a flag. The
 * next start that finds the counter at zero then reloads configuration from the server.
 */
package com.selravex.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.selravex.core.config.ConfigSettings;

public class ActivityGoesForegroundHelper {
	private static final String TAG = "ActivityGoesForegroundHelper";
	private Context context;
	private static boolean isAppWentToBg = false;
	private static boolean isWindowFocused = false;
	private static int startedActivitiesCount = 0;
	
	public ActivityGoesForegroundHelper(Context context){
		this.context = context;
	}
	public void onStart(){
		if ( isAppWentToBg ) {
			isAppWentToBg = false;
			// The flag alone is not enough. If another activity is still counted as started, the
			// app never left the foreground, so nothing reloads.
			if(startedActivitiesCount == 0)
				appGoesForeground();
		}
		
		// The increment comes after the check, so the first start after backgrounding sees a count
		// of zero.
		startedActivitiesCount++;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStop(){
		startedActivitiesCount--;
		
		boolean isActivityFinishing = false;
		boolean isActivityChangingConfigurations = false;
		
		if(context instanceof Activity){
			isActivityFinishing = ((Activity)context).isFinishing();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				isActivityChangingConfigurations = ((Activity)context).isChangingConfigurations();
			}
		}
		
		// A rotation, a finishing activity or a still-focused window are not treated as the app
		// going to the background.
		if ( !isActivityChangingConfigurations && !isWindowFocused && !isActivityFinishing ) { 
			isAppWentToBg = true;
			if(startedActivitiesCount == 0)
				appGoesBackground();
		}
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		isWindowFocused = hasFocus;
	}
	
	private void appGoesForeground() {
		Log.d(TAG, "Activity goes foreground");
		ConfigSettings.configAppWithConfigDataFromServer(context);
	}
	
	private void appGoesBackground() {
		Log.d(TAG, "Activity goes background");
	}

}
