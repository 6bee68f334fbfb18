/*
 * Exercises the app's review prompts in Robolectric along three paths: finished books, hours of
 * use checked when MainActivity launches, and downloads. Every test starts from the counters
 * zeroed in freshCounters, because Config.config is a static holder that these tests read and
 * write directly. The first test fetches the between-request count from a local MockWebServer and
 * polls until it lands in Config.config. Prompts are read back either as activities started on the
 * shadowed Activity or application, or as the latest dialog ShadowAlertDialog recorded, and helper
 * clicks return the clicked button's text.
 */
package com.selravex.core.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selravex.TestSupport.click;
import static com.selravex.TestSupport.showDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.selravex.TestSupport;
import com.selravex.core.activity.MainActivity;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.config.GuidedReadingSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CustomUserReviewTest {

	/**
	 * One day in milliseconds, 86,400,000, used to check that "In a week" stores a time seven days
	 * ahead.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.selravex.ebooksearchfree");

	private final Application app = RuntimeEnvironment.getApplication();

	/** The review counters a new process starts with, before the settings server is asked. */
	@Before
	public void freshCounters() {
		// Each counter is zeroed so that a test's expected prompt pattern does not depend on what
		// an earlier test left in the static Config.config.
		Config.config.BOOK_COMPLETIONS_BETWEEN_REVIEW_REQUESTS = 0;
		Config.config.FINISHED_COUNTER_KEY = 0;
		Config.config.TOTAL_FINISHED_COUNTER_KEY = 0;
		Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS = 0;
		Config.config.DOWNLOAD_COUNTER_KEY = 0;
		Config.config.DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY = 0;
		Config.config.VERSION_NAME = null;
		// Marking the update notice as seen lets a MainActivity launch go on to the review prompt.
		GuidedReadingSettings.setUpdateShown(app, true);
	}

	@Test
	public void afterTheFinishedBooksTheSettingsAskForTheReviewLeadsToTheStorePage() throws Exception {
		MockWebServer server = new MockWebServer();
		// The combined-settings JSON sets book-completions-between-review-requests to the string
		// "2", which should end up as the int 2 in Config.config.
		server.enqueue(new MockResponse().setBody("{\"settings\":{\"settings\":[{\"setting\":\"book-completions-between-review-requests\",\"value\":\"2\"}]}}"));
		// Port 0 lets the server pick any free loopback port, which then goes into the config URL.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		ConfigSettings.setString(app, ConfigSettings.CONFIG_URL_CONFIG_KEY, "http://127.0.0.1:" + server.getPort() + "/combined");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fetch completes after setup returns, so the test polls until the parsed value
		// appears before shutting the server down.
		TestSupport.waitFor(() -> Config.config.BOOK_COMPLETIONS_BETWEEN_REVIEW_REQUESTS == 2);
		server.shutdown();
		// Clearing what setup started leaves the next started activity to be whatever finishBook
		// starts.
		shadowOf(app).clearNextStartedActivities();

		// With two completions required, the first finished book starts nothing and the second
		// starts the review dialog activity.
		assertNull(finishBook(main));
		AlertDialog review = showDialog(finishBook(main));
		assertEquals("Book finished", shadowOf(review).getTitle());
		assertTrue(shadowOf(review).getMessage().toString().startsWith("We hope you enjoyed Emma."));
		click(review, AlertDialog.BUTTON_POSITIVE);

		AlertDialog instruction = showDialog(shadowOf(app).getNextStartedActivity());
		assertEquals("Thank you! In the store, tap the stars to rate the app.", shadowOf(instruction).getMessage());
		click(instruction, AlertDialog.BUTTON_POSITIVE);
		assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void afterHoursOfUseMainActivityOffersTheReviewNowInADayInAWeekOrNever() {
		// Four hours of use: 4 * 60 * 60 * 1000 = 14,400,000 ms.
		GuidedReadingSettings.setTotalTimeInApp(app, 4 * 60 * 60 * 1000L);
		// a flavour outside the listed ones marks a new version's update as seen too, or no launch
		// would reach the prompt
		Config.config.EBOOK_SEARCH_VERSION = false;
		GuidedReadingSettings.setUpdateShown(app, false);
		startMain();
		assertTrue(GuidedReadingSettings.getUpdateShown(app));
		Config.config.EBOOK_SEARCH_VERSION = true;
		// A reminder time of 0 is already past, so the next launch may show the prompt.
		GuidedReadingSettings.setRemindReviewAfter(app, 0);

		AlertDialog prompt = startMain();
		assertEquals("Rate this app", shadowOf(prompt).getTitle());
		assertEquals("In a day", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("In a week", click(prompt, AlertDialog.BUTTON_NEUTRAL));
		// The stored reminder must be now plus seven days, within a one-minute tolerance for the
		// time the launch took.
		assertEquals(System.currentTimeMillis() + 7 * DAY, GuidedReadingSettings.getRemindReviewAfter(app), 60000);
		// Before that reminder time, a launch shows no dialog at all.
		assertNull(startMain());

		GuidedReadingSettings.setRemindReviewAfter(app, 0);
		startMain().cancel();
		// The cancel is handled through the main looper, so it has to run before the reminder is
		// checked; cancelling stores Long.MAX_VALUE, the "Never" case.
		ShadowLooper.idleMainLooper();
		assertEquals(Long.MAX_VALUE, GuidedReadingSettings.getRemindReviewAfter(app));

		GuidedReadingSettings.setRemindReviewAfter(app, 0);
		shadowOf(app).clearNextStartedActivities();
		assertEquals("Rate now", click(startMain(), AlertDialog.BUTTON_POSITIVE));
		assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void downloadsAskForAReviewEveryTimeTheSettingsSayUntilTheAppIsRated() {
		assertEquals("0", ConfigSettings.getStringForKey(app, ConfigSettings.DOWNLOADS_BETWEEN_REVIEW_REQUESTS));
		Activity book = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder asked = new StringBuilder();
		// Each loop records R when a download starts a review activity and - when it does not;
		// with no interval set, downloads 1 and 2 ask nothing, the interval 2 from download 3 on
		// gives requests at 3, 5 and 7, and setNewCurrentVersion before download 8 stops them.
		for (int download = 1; download <= 10; download++) {
			if (download == 3) {
				Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS = 2;
			}
			if (download == 8) {
				CustomUserReview.setNewCurrentVersion(book);
			}
			asked.append(download(book) == null ? '-' : 'R');
		}
		assertEquals("--R-R-R---", asked.toString());
	}

	/** What the library does when a book is marked as read. */
	private static Intent finishBook(Activity activity) {
		CustomUserReview.incrementNumberOfFinishedBooks(activity);
		CustomUserReview.promptUserToReviewAppAfterFinishedBookInView(activity, "Emma");
		// Returns null when the prompt step started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What the book screen does when a download ends. */
	private static Intent download(Activity context) {
		CustomUserReview.incrementNumberOfDownloads(context);
		CustomUserReview.promptUserToReviewAppAfterBookDownloadInView(context);
		return shadowOf(context).getNextStartedActivity();
	}

	private AlertDialog startMain() {
		// Resetting first makes a launch that shows no dialog return null instead of an earlier
		// test step's dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
