/*
 * Progress dialog preset as an indeterminate spinner that the user cannot cancel, so the code that
 * shows it must dismiss it.
 */
package com.selravex.core.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class GenericProgressDialog extends ProgressDialog {
	
	public GenericProgressDialog(Context context) {
		super(context);

		this.setIndeterminate(true);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setCancelable(false);
	}
}
