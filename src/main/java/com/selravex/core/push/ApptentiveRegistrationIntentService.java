package com.selravex.core.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.selravex.core.R;

import java.io.IOException;

/**
 * Gets the instance ID push token for this app's GCM sender and hands it to Apptentive, so its
 * messages can reach this device. Started at every application start and again on each token
 * refresh.
 */
public class ApptentiveRegistrationIntentService extends IntentService {

	private static final String TAG = "ApptentiveRegistration";

	public ApptentiveRegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			Apptentive.setPushNotificationIntegration(Apptentive.PUSH_PROVIDER_APPTENTIVE, token);
		} catch (IOException e) {
			// Without a token Apptentive gets no pushes; the next start or token refresh tries again.
			Log.e("Apptentive", "Failed to get the push token", e);
		}
	}
}
