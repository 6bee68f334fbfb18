/*
 * An AlertDialog that asks for a user name and password and returns them as an HTTP Basic
 * authorization value. OK passes "Basic " plus the unwrapped Base64 of "user:password" to the
 * credentials listener, while the Cancel button and a back-press cancel both reach the cancel
 * listener.
 */
package com.selravex.core.volley;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selravex.core.R;

public class VolleyCredentialsDialog extends AlertDialog {
	
	public interface OnCredentialsProvidedListener {
		void onCredentialsProvided(String authorization);
	}
	
	protected VolleyCredentialsDialog(Context context,
			String title,
			final OnCancelListener cancelListener,
			final OnCredentialsProvidedListener credentialsListener) {
		super(context, true, cancelListener);
		View view = LayoutInflater.from(context).inflate(R.layout.volley_credentials_dialog, null);
		final EditText userView = (EditText) view.findViewById(R.id.userView);
		final EditText passwordView = (EditText) view.findViewById(R.id.passwordView);

		this.setButton(BUTTON_NEGATIVE, context.getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The Cancel button calls the cancel listener directly, so it relies on a non-null
				// cancelListener.
				cancelListener.onCancel(VolleyCredentialsDialog.this);
			}
		});
		
		this.setButton(BUTTON_POSITIVE, context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (credentialsListener != null) {
					// User "ann" and password "pw" give "Basic YW5uOnB3"; getBytes uses the
					// platform default charset.
					String userName = userView.getText().toString();
					String password = passwordView.getText().toString();
					// HTTP Basic authorization header value
					credentialsListener.onCredentialsProvided("Basic "
							+ Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP));
				}
			}
		});
		this.setView(view);
	}
}
