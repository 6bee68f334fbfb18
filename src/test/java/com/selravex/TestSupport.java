package com.selravex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.messages.StartupMessagesDialogActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the tests share: starting the activity that a screen started, as the system would,
 * waiting on the main looper for work that the app does on other threads (Volley, downloads), and
 * the dialogs of startup messages and review prompts.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the activity that the given one started last, with that intent. */
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Opens a catalog's feed with the extras that the catalog list sends. */
	public static OPDSFeedActivity startFeed(String url, String title) {
		Intent intent = new Intent().putExtra("catalog_url", url).putExtra("title", title).putExtra("url", url);
		return Robolectric.buildActivity(OPDSFeedActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for up to thirty seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			ShadowLooper.idleMainLooper();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the message dialog activity over the app's screen, as the system does. */
	public static AlertDialog showDialog(Intent intent) {
		ActivityController<StartupMessagesDialogActivity> controller = Robolectric.buildActivity(StartupMessagesDialogActivity.class, intent);
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.create();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button and returns its text. */
	public static CharSequence click(AlertDialog dialog, int button) {
		CharSequence text = dialog.getButton(button).getText();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return text;
	}
}
