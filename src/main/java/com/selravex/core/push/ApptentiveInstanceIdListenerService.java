/*
 * Starts ApptentiveRegistrationIntentService whenever the instance ID token is refreshed, so the
 * new token can be handled there.
 */
package com.selravex.core.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ApptentiveInstanceIdListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, ApptentiveRegistrationIntentService.class);
		startService(intent);
	}
}
