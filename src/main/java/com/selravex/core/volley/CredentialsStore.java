/*
 * Keeps one credentials string per catalog URL in a private preferences file; getCredentials
 * returns null until saveCredentials has stored a value for that exact URL.
 */
package com.selravex.core.volley;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialsStore {
	private static SharedPreferences getSharedPreferences(Context ctxt) {
		return (ctxt.getApplicationContext().getSharedPreferences("cstore",
				Context.MODE_PRIVATE));
	}
	
	public static String getCredentials(Context ctxt, String url) {
		return (getSharedPreferences(ctxt).getString(url, null));
	}
	
	public static void saveCredentials(Context ctxt, String url, String credentials) {
		SharedPreferences prefs = getSharedPreferences(ctxt);

		// commit writes the value synchronously before returning.
		prefs.edit().putString(url, credentials).commit();
	}
}
