package com.selravex.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple class to store some key settings permanently
 */
public class GuidedReadingSettings {

	//user set the date after which to remind to review the app again.
	private static final String kRemindReviewAfterKey = "RemindReviewAfterDate"; 
	
	//the result of the last speed test
	private static final String kLastSpeedTestResultKey = "LastSpeedTestResult"; 

	//the total time spent in app
	private static final String kTotalTimeInAppKey = "TotalTimeInApp";
	
	//whether the update has been shown
    private static final String kUpdateShownKey = "updateShown_Sept_2012";
	
	/**
	 * Always goes through the application context, so every caller shares one private preferences
	 * file named "GuidedReadingSettings".
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences("GuidedReadingSettings", Context.MODE_PRIVATE);
	}
	
	private static void setLong(Context context, String key, long value){
		// commit is synchronous. The value is stored before this returns, at the cost of blocking
		// the calling thread. The other setters here behave the same way.
		getSharedPreferences(context).edit().putLong(key,value).commit();
	}	
	private static long getLong(Context context, String key, long defaultValue){
		return getSharedPreferences(context).getLong(key,defaultValue);
	}
	
	private static void setInt(Context context, String key, int value){
		getSharedPreferences(context).edit().putInt(key,value).commit();
	}	
	private static int getInt(Context context, String key, int defaultValue){
		return getSharedPreferences(context).getInt(key, defaultValue);
	}

	private static void setBoolean(Context context, String key, boolean value){
		getSharedPreferences(context).edit().putBoolean(key,value).commit();
	}	
	private static boolean getBoolean(Context context, String key, boolean defaultValue){
		return getSharedPreferences(context).getBoolean(key, defaultValue);
	}
	
	/** user set the date after which to remind to review the app again.*/
	public static void setRemindReviewAfter(Context context, long date){
		setLong(context, kRemindReviewAfterKey, date);
	}
	/** user set the date after which to remind to review the app again.*/
	public static long getRemindReviewAfter(Context context){
		// Returns 0 when no reminder date has ever been stored.
		return getLong(context, kRemindReviewAfterKey, 0);
	}

	
	/** the result of the last speed test */
    public static void setLastSpeedTestResult(Context context, int result){
    	setInt(context, kLastSpeedTestResultKey, result);    	
    }
	/** the result of the last speed test */
    public static int getLastSpeedTestResult(Context context){
    	// Returns 0 when no speed test result has been stored.
    	return getInt(context, kLastSpeedTestResultKey, 0);
    }
	
	/** the total time spent in app */
    public static void setTotalTimeInApp(Context context, long time){
    	setLong(context, kTotalTimeInAppKey, time);    	
    }
	/** the total time spent in app */
    public static long getTotalTimeInApp(Context context){
    	// Returns 0 when no time has been stored. Callers keep the running total by writing the
    	// sum back.
    	return getLong(context, kTotalTimeInAppKey, 0);
    }
 	
    /** whether the update has been shown */
    public static void setUpdateShown(Context context, boolean updateShown){
    	// The key names one particular update. Once this is true, it stays true for that key, so a
    	// new update needs a new key to be shown again.
    	setBoolean(context, kUpdateShownKey ,updateShown);
    }
	/** whether the update has been shown */
    public static boolean getUpdateShown(Context context){
    	return getBoolean(context,kUpdateShownKey, false);
    }
    
    /** whether Apptentive is enabled */
    private static final String enableApptentiveKey = "enable-apptentive";
    /** enables or disables Apptentive */
    public static void setApptentiveSetting(Context context, boolean value){
    	// Leaving this unset keeps Apptentive enabled, because the getter defaults to true.
    	setBoolean(context,enableApptentiveKey, value);
    }
	/** true if Apptentive is enabled, also true if the key was not found */
    public static boolean getApptentiveSetting(Context context){
    	return getBoolean(context,enableApptentiveKey,true);
    }

}
