package com.selravex.core.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;

public class AsyncTaskCompat {
	
	/**
	 * Calls plain execute(), so the task runs on its default executor.
	 */
	@TargetApi(11)
	public static <T> void execute(AsyncTask<T,?,?> task, T... params){
		task.execute(params);
	}
}
