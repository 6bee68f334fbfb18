/*
 * Exercises the main screen under Robolectric. One test sends a push through the listener service
 * and checks that the prompt dialog and the badge beside the feedback icon follow the unread
 * message count. The other checks where the banner sits, and that the interstitial flag is set
 * only once the stored setting allows it. Static flags in the application and config classes keep
 * their values between steps, so the second test resets them before it builds the activity.
 */
package com.selravex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.ads.AdView;
import com.selravex.core.R;
import com.selravex.core.application.MyBaseApplication;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.push.ApptentiveGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theFeedbackItemOpensTheMessageCentreAndItsBadgeCountsNewMessages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View icon = main.getWindow().getDecorView().findViewById(R.id.iconView);
		// The badge is taken as the icon's sibling at index 1 of the same parent, so this test
		// depends on that layout order.
		TextView badge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());

		// Starting the service with a notification title and body delivers one push; the checks
		// that follow expect a prompt titled "New messages" and a badge count of 1.
		Robolectric.buildService(ApptentiveGcmListenerService.class,
				new Intent().putExtra("gcm.notification.title", "Support").putExtra("gcm.notification.body", "We replied")).create().startCommand(0, 1);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New messages", shadowOf(prompt).getTitle());
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Dismissing the prompt with its negative button must leave the badge showing; idling the
		// main looper runs any posted work before the check.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Clicking the icon is expected to open the message centre, which leaves no unread
		// messages, so the count is 0 and the badge is hidden again.
		icon.performClick();
		assertEquals(0, Apptentive.getUnreadMessageCount());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void theBannerSitsInTheScreenAndTheInterstitialShowsWhenTheSettingsAllow() {
		// as at a new start of the process, with the interstitials turned off by the settings server
		Config.config.IS_INTERSTITIAL_VIEWED = false;
		// Both static flags are reset so the check below sees only what this activity start does.
		MyBaseApplication.isInterstitialAdShowed = false;
		ConfigSettings.setString(RuntimeEnvironment.getApplication(), ConfigSettings.SHOW_INTERSTITIALS_CONFIG_KEY, ConfigSettings.SHOW_INTERSTITIALS_OFF);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdView banner = findAdView(main.getWindow().getDecorView());
		// Masking with VERTICAL_GRAVITY_MASK keeps only the vertical part, so BOTTOM combined with
		// any horizontal gravity still passes.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		// A positive height means a fixed pixel height was set, not MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2).
		assertTrue(banner.getLayoutParams().height > 0);
		assertFalse(MyBaseApplication.isInterstitialAdShowed);

		// With the setting now on, the settings screen is built from the intent the menu click
		// started, and building it is expected to set the shown flag.
		ConfigSettings.setString(main, ConfigSettings.SHOW_INTERSTITIALS_CONFIG_KEY, ConfigSettings.SHOW_INTERSTITIALS_ON);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		assertTrue(MyBaseApplication.isInterstitialAdShowed);
	}

	/**
	 * Depth-first search that returns the first AdView in the tree, or null. The loop condition
	 * also checks for a ViewGroup, so a leaf that is not an AdView skips the loop and returns
	 * null.
	 */
	private static AdView findAdView(View view) {
		if (view instanceof AdView) {
			return (AdView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdView found = findAdView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
