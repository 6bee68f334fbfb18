/*
 * Starts an AsyncTask with the given parameters through its standard execute call.
 */
package com.selravex.core.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskCompat {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void execute(AsyncTask<T,?,?> task, T... params){
		task.execute(params);
	}
}
