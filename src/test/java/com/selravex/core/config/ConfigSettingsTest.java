/*
 * Tests how the app loads its remote configuration. Before each test, the config URL is pointed at
 * a local mock server and the foreground helper's static counters are reset, so building
 * MainActivity triggers one fetch. The tests serve JSON answers that store settings, run commands,
 * save cross-promotions and queue startup messages. They then check what was stored, which screens
 * were started and what was skipped. Other tests call StartupMessages and the notification
 * handling directly, to check message targeting, turn-taking and the minimum time between
 * messages.
 */
package com.selravex.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.selravex.TestSupport;
import com.selravex.core.activity.MainActivity;
import com.selravex.core.messages.CrossPromotion;
import com.selravex.core.messages.StartupMessages;
import com.selravex.core.messages.StartupMessagesDialogActivity;
import com.selravex.core.util.ActivityGoesForegroundHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigSettingsTest {

	private final MockWebServer server = new MockWebServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheConfigUrlAtTheServer() throws Exception {
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		ConfigSettings.setString(app, ConfigSettings.CONFIG_URL_CONFIG_KEY, url("/combined"));
		GuidedReadingSettings.setUpdateShown(app, true);
		// the started activities that the other tests left behind
		setStatic("startedActivitiesCount", 0);
		setStatic("isAppWentToBg", false);
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	@Test
	public void atStartTheServersSettingsAreStoredItsCommandsRunAndItsPromotionsSaved() throws Exception {
		// A cached entry for /feed is written before start, so the clear-cache command can be seen
		// to remove it.
		DiskBasedCache cache = new DiskBasedCache(new File(app.getCacheDir(), "volley"));
		cache.initialize();
		Cache.Entry feed = new Cache.Entry();
		feed.data = new byte[0];
		cache.put(url("/feed"), feed);
		// The review reminder is moved to the far future; the ask-for-review command is expected
		// to bring it back to now or earlier.
		GuidedReadingSettings.setRemindReviewAfter(app, Long.MAX_VALUE);
		// Of the two promotions, the one whose urlscheme matches the app's own package is expected
		// to be dropped, leaving only "Other".
		serve("{'xpromote':[{'title':'Mine','urlscheme':'com.selravex.ebooksearchfree'},{'title':'Other','urlscheme':'com.example.other'}],"
				+ "'settings':{'commands':[{'command':'clear-cache'},{'command':'ask-for-review'}],"
				+ "'settings':[{'setting':'gutenberg-url','value':'" + url("/gutenberg.opds") + "'}]}}");

		Robolectric.buildActivity(MainActivity.class).setup();
		// The first request carries the app id and version as quoted query parameters.
		assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/combined?appid='com.selravex.ebooksearch-android'&vers="));
		// The last-update key starts at the default value shown, and the wait ends once an
		// accepted answer replaces it.
		TestSupport.waitFor(() -> !"2012-08-01T00:00:00+0000".equals(ConfigSettings.getStringForKey(app, ConfigSettings.CONFIG_LAST_UPDATE_CONFIG_KEY)));
		// the time of this answer is kept in UTC, as its Z says
		Instant lastUpdate = Instant.parse(ConfigSettings.getStringForKey(app, ConfigSettings.CONFIG_LAST_UPDATE_CONFIG_KEY));
		// The stored time must be within 60 s of now.
		assertEquals(System.currentTimeMillis(), lastUpdate.toEpochMilli(), 60000);

		assertEquals(url("/gutenberg.opds"), ConfigSettings.getStringForKey(app, ConfigSettings.GUTENBERG_URL_CONFIG_KEY));
		assertNull(cache.get(url("/feed")));
		assertTrue(GuidedReadingSettings.getRemindReviewAfter(app) <= System.currentTimeMillis());
		JSONArray promotions = CrossPromotion.getCrossPromotionArray(app);
		assertEquals(1, promotions.length());
		assertEquals("Other", promotions.getJSONObject(0).getString("title"));
	}

	@Test
	public void theStartupMessageShowsWithTheServersButtonsAndLeadsToItsUrl() throws Exception {
		serve("{'startup':{'messages':[{'fhr':{'title':'Summer reading','msg':'New catalogs','target':'all',"
				+ "'redirurl':'" + url("/offer") + "','redirtype':'web','ok':'Go','cancel':'Later'}}]}}");
		Robolectric.buildActivity(MainActivity.class).setup();

		AlertDialog dialog = showDialog(waitForDialogIntent());
		assertEquals("Summer reading", shadowOf(dialog).getTitle());
		assertEquals("New catalogs", shadowOf(dialog).getMessage());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Go", click(dialog, AlertDialog.BUTTON_POSITIVE));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(url("/offer")), view.getData());
	}

	@Test
	public void sentItemsRunOnceAndTheReturnToTheForegroundFetchesAgain() throws Exception {
		// Items carrying a "sent" id must run only once. Because the second fetch repeats the same
		// answer, the manybooks setting and the review command must not apply again, while the
		// gutenberg setting, which has no id, does. The second message has only a vers field, and
		// a later check expects it to show as an update prompt.
		String config = "{'settings':{'commands':[{'command':'ask-for-review','sent':'c1'}],"
				+ "'settings':[{'setting':'manybooks-url','value':'M','sent':'s1'},{'setting':'gutenberg-url','value':'G'}]},"
				+ "'startup':{'messages':[{'fhr':{'title':'Once','msg':'Only once','sent':'m1'}},{'fhr':{'vers':'9.9'}}]}}";
		// Queued twice: once for the first start and once for the return to the foreground.
		serve(config);
		serve(config);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Once", shadowOf(showDialog(waitForDialogIntent())).getTitle());

		// These values are set between the two fetches to show which settings the second answer
		// overwrites.
		ConfigSettings.setString(app, ConfigSettings.MANYBOOKS_URL_CONFIG_KEY, "mine");
		ConfigSettings.setString(app, ConfigSettings.GUTENBERG_URL_CONFIG_KEY, "mine");
		GuidedReadingSettings.setRemindReviewAfter(app, Long.MAX_VALUE);
		leaveAndReturn(main);

		AlertDialog update = showDialog(waitForDialogIntent());
		assertEquals("Update available", shadowOf(update).getTitle());
		// Exactly two requests: one at start and one on return.
		assertEquals(2, server.getRequestCount());
		assertEquals("G", ConfigSettings.getStringForKey(app, ConfigSettings.GUTENBERG_URL_CONFIG_KEY));
		assertEquals("mine", ConfigSettings.getStringForKey(app, ConfigSettings.MANYBOOKS_URL_CONFIG_KEY));
		assertEquals(Long.MAX_VALUE, GuidedReadingSettings.getRemindReviewAfter(app));

		assertEquals("Update", click(update, AlertDialog.BUTTON_POSITIVE));
		assertEquals(Uri.parse("market://details?id=com.selravex.ebooksearchfree"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void aServerThatFailsOrAnswersNoJsonLeavesTheAppAsItWas() throws Exception {
		// Three answers in turn: an error status, an HTML page and an empty JSON object.
		server.enqueue(new MockResponse().setResponseCode(500));
		serve("<html>Down for maintenance</html>");
		serve("{}");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int fetch = 1; fetch <= 3; fetch++) {
			// the time of the last good answer goes with each request
			assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith("&lastupdated='2012-08-01T00:00:00+0000'"));
			if (fetch < 3) {
				leaveAndReturn(main);
			}
		}
		// The empty object counts as an accepted answer: it moves the last-update time but leaves
		// the gutenberg URL at its default.
		TestSupport.waitFor(() -> !"2012-08-01T00:00:00+0000".equals(ConfigSettings.getStringForKey(app, ConfigSettings.CONFIG_LAST_UPDATE_CONFIG_KEY)));
		assertEquals(ConfigSettings.DEFAULT_GUTENBERG_URL_STRING, ConfigSettings.getStringForKey(app, ConfigSettings.GUTENBERG_URL_CONFIG_KEY));
	}

	@Test
	public void startupMessagesAreForAllAndTakeTurnsWhilePushesMayTargetAds() throws Exception {
		// A has a sent id, so it shows once. B's target "ALL" matches despite its case, and E has
		// no target, while C (ad) and D (subscriber) are filtered out. The turns therefore read A,
		// B, E, then B again.
		StartupMessages.saveStartupMessagesArray(app, new JSONArray(json("[{'fhr':{'title':'A','sent':'a1'}},{'fhr':{'title':'B','target':'ALL'}},"
				+ "{'fhr':{'title':'C','target':'ad'}},{'fhr':{'title':'D','target':'subscriber'}},{'fhr':{'title':'E'}}]")));
		StringBuilder turns = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			turns.append(StartupMessages.getNextStartupMessageWithFilter(app, block -> ConfigSettings.shouldDisplayMessage(app, block))
					.getJSONObject("fhr").getString("title"));
		}
		assertEquals("ABEB", turns.toString());
		int last = StartupMessages.getLastMessageIndex(app);
		StartupMessages.incrementLastMessageIndex(app);
		// incrementLastMessageIndex moves the stored turn index up by one.
		assertEquals(last + 1, StartupMessages.getLastMessageIndex(app));

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A push targeted at "pro" starts nothing, while one targeted at "ad" starts the message
		// screen with its title as an extra.
		ConfigSettings.handleRemoteNotification(screen, new JSONObject(json("{'fhr':{'title':'Pro','msg':'For pro users','target':'pro'}}")));
		assertNull(shadowOf(app).getNextStartedActivity());
		ConfigSettings.handleRemoteNotification(screen, new JSONObject(json("{'fhr':{'title':'Ad','msg':'For ad users','target':'ad'}}")));
		assertEquals("Ad", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void aMessageWaitsTheMinimumTimeAlsoAfterTheAppStartsAgain() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A minimum gap of 3600 s, with the last stamp 7200 s back, means the first message is
		// due.
		ConfigSettings.setString(app, ConfigSettings.MIN_TIME_CONFIG_KEY, "3600");
		// the last message was shown two hours ago
		ConfigSettings.setString(app, ConfigSettings.CONFIG_LAST_APP_START, String.valueOf(ConfigSettings.getTimeStamp() - 7200));
		assertTrue(messageShows(screen, "First"));
		// The first message renews the stamp, so a second one within the hour is refused.
		assertFalse(messageShows(screen, "Second"));
		// a new process starts without the time of the last message in memory
		Config.config.CONFIG_LAST_APP_START = 0;
		// The third is refused as well, so the stamp must come back from stored settings rather
		// than memory.
		assertFalse(messageShows(screen, "Third"));
	}

	private boolean messageShows(Activity screen, String title) throws Exception {
		ConfigSettings.handleRemoteNotification(screen, new JSONObject(json("{'fhr':{'title':'" + title + "','msg':'Text'}}")));
		// getNextStartedActivity takes the intent off the queue, so each call sees only what the
		// last notification started.
		return shadowOf(app).getNextStartedActivity() != null;
	}

	/** The app goes to the background and comes back. */
	private static void leaveAndReturn(ActivityController<MainActivity> main) {
		// Pause, loss of focus and stop, then restart and resume, so the foreground helper sees
		// the app leave and come back and fetches again.
		main.pause().windowFocusChanged(false).stop();
		main.restart().resume();
	}

	/**
	 * Takes started intents off the queue until one targets StartupMessagesDialogActivity,
	 * dropping any others. The one-element array keeps the result across repeated polls of the
	 * lambda.
	 */
	private Intent waitForDialogIntent() {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			Intent next;
			while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
				if (StartupMessagesDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void serve(String body) {
		server.enqueue(new MockResponse().setBody(json(body)));
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	private static String json(String text) {
		// Every single quote becomes a double quote, so a body's text cannot contain an
		// apostrophe.
		return text.replace('\'', '"');
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = ActivityGoesForegroundHelper.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
