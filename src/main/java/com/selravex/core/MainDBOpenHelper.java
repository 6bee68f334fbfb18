/*
 * Concrete open helper using the default MainDB.db file name.
 */
package com.selravex.core;

import android.content.Context;

public class MainDBOpenHelper extends AbstractMainDBOpenHelper {
	public MainDBOpenHelper(Context context) {
		super(context);
	}
}
