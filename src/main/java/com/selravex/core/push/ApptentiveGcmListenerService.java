/*
 * Handles an incoming GCM push message. It reads the notification title and body from the data
 * bundle and logs them. It then registers an intent that reopens MainActivity with Apptentive as
 * the pending push notification, and finally posts a system notification whose tap opens that same
 * activity.
 */
package com.selravex.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GcmListenerService;
import com.selravex.core.R;
import com.selravex.core.activity.MainActivity;

public class ApptentiveGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Either value is null when the payload lacks that key; a null title is replaced by the
		// app name when the notification is built.
		String title = data.getString("gcm.notification.title");
		String message = data.getString("gcm.notification.body");

		Log.v("Apptentive", "From: " + from);
		Log.v("Apptentive", "Title: " + title);
		Log.v("Apptentive", "Body: " + message);

		Intent resumeIntent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
		// activities above it, instead of stacking a new copy.
		resumeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Apptentive.setPendingPushNotification(resumeIntent);

		sendNotification(title, message);
	}

	private void sendNotification(String title, String message) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the tap that opens the app
		// uses it up.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Auto-cancel removes the notification once it is tapped, and the default notification
		// sound plays when it is posted.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_ic_notification)
				.setContentTitle(title != null ? title : getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Because the ID is always 0, a new push replaces the notification still shown from an
		// earlier one instead of adding a second one.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
}
