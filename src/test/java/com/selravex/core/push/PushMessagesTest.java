/*
 * Drives the push entry points in Robolectric and checks what the user would see. Firebase
 * notification and data messages, and Apptentive pushes, become notifications, read back from
 * NotificationManager as the notification with id 0, so each later one replaces the one before it.
 * A Pushwoosh payload, whether in MainActivity's launch intent or in a permission-guarded
 * broadcast, starts StartupMessagesDialogActivity carrying the payload's fhr title. The Apptentive
 * path also raises the unread count, which the message centre clears once MainActivity gains
 * window focus, and the token services start or run registration.
 */
package com.selravex.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.apptentive.android.sdk.Apptentive;
import com.selravex.core.activity.MainActivity;
import com.selravex.core.firebase.MessagingFirebaseInstanceIDService;
import com.selravex.core.firebase.MessagingFirebaseService;
import com.selravex.core.messages.StartupMessagesDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aPushedNotificationOpensMainActivityWhichShowsThePushwooshMessageItCarries() throws Exception {
		// startCommand(0, 1) delivers the intent, whose gcm.notification.* extras carry the
		// notification's title and body.
		Robolectric.buildService(MessagingFirebaseService.class,
				new Intent().putExtra("gcm.notification.title", "New books").putExtra("gcm.notification.body", "Ten new classics")).create().startCommand(0, 1);
		Notification notification = lastNotification();
		assertEquals("New books", shadowOf(notification).getContentTitle());
		assertEquals("Ten new classics", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// The PUSH_RECEIVE_EVENT extra carries the Pushwoosh JSON; after setup MainActivity must
		// have shown its title and removed the extra from its intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open.putExtra("PUSH_RECEIVE_EVENT", pushwoosh("Sale"))).setup().get();
		assertEquals("Sale", shownMessageTitle());
		assertFalse(main.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
	}

	@Test
	public void dataAndApptentivePushesNotifyThePushwooshBroadcastShowsAndTheTokenServicesRegister() throws Exception {
		// A data message uses plain title and body keys and still yields a notification.
		Robolectric.buildService(MessagingFirebaseService.class, new Intent().putExtra("title", "Data title").putExtra("body", "Data body")).create().startCommand(0, 1);
		assertEquals("Data title", shadowOf(lastNotification()).getContentTitle());
		assertEquals("Data body", shadowOf(lastNotification()).getContentText());

		// The unread count is read first and the check is relative to it, as Apptentive keeps it
		// across the test.
		int unread = Apptentive.getUnreadMessageCount();
		Robolectric.buildService(ApptentiveGcmListenerService.class, new Intent().putExtra("from", "12345").putExtra("gcm.notification.body", "We replied")).create().startCommand(0, 1);
		// This push carries only a body, and the notification title comes out as the app's name.
		assertEquals("eBook Search", shadowOf(lastNotification()).getContentTitle());
		assertEquals(unread + 1, Apptentive.getUnreadMessageCount());
		// the notification opens the app, whose window focus opens the message centre
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(lastNotification().contentIntent).getSavedIntent()).setup();
		main.windowFocusChanged(true);
		assertEquals(0, Apptentive.getUnreadMessageCount());

		app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", pushwoosh("Broadcast")),
				app.getPackageName() + ".permission.C2D_MESSAGE");
		// The broadcast is queued on the main looper, so it must be idled before the started
		// activities are read.
		ShadowLooper.idleMainLooper();
		assertEquals("Broadcast", shownMessageTitle());

		shadowOf(app).clearStartedServices();
		// Started services are cleared first so the next one taken is the registration service
		// this start queues.
		Robolectric.buildService(ApptentiveInstanceIdListenerService.class).create().startCommand(0, 1);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(ApptentiveRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		// handleIntent runs the registration synchronously; it and the Firebase token service pass
		// when they run without throwing.
		Robolectric.buildIntentService(ApptentiveRegistrationIntentService.class, registration).create().handleIntent();
		Robolectric.buildService(MessagingFirebaseInstanceIDService.class).create().startCommand(0, 1);
	}

	/** A Pushwoosh payload: its fhr block comes as a JSON string. */
	private static String pushwoosh(String title) throws Exception {
		// The fhr value is itself a JSON string nested in the outer object, for example
		// {"fhr":"{\"title\":\"Sale\",\"msg\":\"Half price\"}"}.
		return new JSONObject().put("fhr", new JSONObject().put("title", title).put("msg", "Half price").toString()).toString();
	}

	private Notification lastNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private String shownMessageTitle() {
		Intent next;
		// Drains the started activities, skipping any that are not the message dialog, and returns
		// null when none was started.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (StartupMessagesDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next.getStringExtra("title");
			}
		}
		return null;
	}
}
