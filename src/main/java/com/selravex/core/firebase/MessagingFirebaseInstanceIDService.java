package com.selravex.core.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * When Firebase refreshes the instance ID token, the current token is fetched and passed to
 * sendRegistrationToServer. That method only writes debug log lines.
 */
public class MessagingFirebaseInstanceIDService
	extends FirebaseInstanceIdService
{
	private static final String TAG = "FirebaseIIDService";
	
	@Override
	public void onTokenRefresh()
	{
		// Get updated InstanceID token.
		final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		sendRegistrationToServer( refreshedToken );
	}
	
	private void sendRegistrationToServer( String token )
	{
		// Logs only whether a token arrived, never the token value itself.
		Log.d( TAG, "Refreshed token: " + ( token != null ? "received" : "null" ) );
		Log.d( TAG, "For application: " + getApplicationContext().getPackageName() );
	}
}
