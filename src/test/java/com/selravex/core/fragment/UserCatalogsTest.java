/*
 * Tests the user's own catalogs on the catalog list screen. It covers adding a catalog through the
 * add screen, whose URL the mock server answers with an Atom feed, and refusing empty fields or
 * pages without a feed. It also covers editing and removing through a long-press dialog, and
 * keeping the list across a new start. Results pass from the add screen back to the list through
 * startActivityForResult, which each test completes by hand with receiveResult. Stored catalogs
 * are read and written through DataManager, and the helpers find rows by title among the list
 * adapter's views.
 */
package com.selravex.core.fragment;

import static com.selravex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selravex.TestSupport;
import com.selravex.core.R;
import com.selravex.core.activity.AddOPDSFeedSourceActivity;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.activity.OPDSFeedSourcesActivity;
import com.selravex.core.activity.generic.BaseOPDSFeedActivity;
import com.selravex.core.data.DataManager;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.core.model.OPDSFeedSourcesList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Job 11: the user's own catalogs, added, edited and removed from the catalog list. */
@RunWith(RobolectricTestRunner.class)
public class UserCatalogsTest {

	/**
	 * A minimal feed with one entry; the add screen accepts a URL only after fetching it and
	 * finding a feed.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:shelf</id><title>Home Shelf</title>"
			+ "<entry><title>Moby Dick</title><id>urn:moby</id></entry></feed>";

	private final MockWebServer server = new MockWebServer();

	@Before
	public void startServer() throws Exception {
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	@Test
	public void addedCatalogIsListedBrowsedAndKeptAfterARestart() throws Exception {
		// One feed response is queued for the add screen's check of the URL.
		server.enqueue(feed());
		String url = server.url("/catalog").toString();
		OPDSFeedSourcesActivity sources = startCatalogList();

		shadowOf(sources).clickMenuItem(R.id.action_add);
		// Only peeked, so the request stays queued for startNext, while its intent is kept to
		// deliver the result later.
		Intent request = shadowOf(sources).peekNextStartedActivityForResult().intent;
		AddOPDSFeedSourceActivity add = TestSupport.startNext(sources, AddOPDSFeedSourceActivity.class);
		type(add, url, "Home shelf", "On my desk");
		shadowOf(add).clickMenuItem(R.id.action_save);
		// Saving fetches the URL first, so the test waits until the screen finishes.
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// receiveResult hands the add screen's OK result to the list screen's result handling.
		shadowOf(sources).receiveResult(request, Activity.RESULT_OK, null);

		// A "My catalogs" header is expected once a user catalog exists.
		assertTrue(shown(sources).contains("My catalogs"));
		cell(sources, "Home shelf").performClick();
		Intent browse = shadowOf(sources).getNextStartedActivity();
		assertEquals(OPDSFeedActivity.class.getName(), browse.getComponent().getClassName());
		// Tapping the cell opens the feed screen with the saved URL as its extra.
		assertEquals(url, browse.getStringExtra(BaseOPDSFeedActivity.EXTRA_URL));

		// The app starts again: the catalog is still listed.
		OPDSFeedSourcesActivity again = startCatalogList();
		assertNotNull(cell(again, "Home shelf"));
		// The subtitle entered on the add screen is stored with the catalog.
		assertEquals("On my desk", stored().get(0).subtitle);
	}

	@Test
	public void emptyFieldsAndAUrlWithoutAFeedAreRefused() throws Exception {
		server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Hello</body></html>"));
		// Source id -1 opens the screen with empty fields, as the first save's error shows.
		AddOPDSFeedSourceActivity add = Robolectric.buildActivity(AddOPDSFeedSourceActivity.class,
				new Intent().putExtra(AddOPDSFeedSourceActivity.EXTRA_OPDS_FEED_SOURCE_ID, -1)).setup().get();
		EditText url = add.findViewById(R.id.catalogUrlView);
		EditText title = add.findViewById(R.id.titleView);

		shadowOf(add).clickMenuItem(R.id.action_save);
		// The URL is checked first, and the title only once the URL passes, so the title has no
		// error yet.
		assertEquals("Enter the catalog URL.", String.valueOf(url.getError()));
		assertNull(title.getError());

		// No scheme: http:// is put in front, then the empty title is the error.
		String address = server.url("/page").toString().substring("http://".length());
		url.setText(address);
		shadowOf(add).clickMenuItem(R.id.action_save);
		assertEquals("http://" + address, url.getText().toString());
		assertNull(url.getError());
		assertEquals("Enter a title.", String.valueOf(title.getError()));

		// The page answers, but with no feed: nothing is stored and the screen stays.
		title.setText("Not a catalog");
		shadowOf(add).clickMenuItem(R.id.action_save);
		// The error appears only after the page has been fetched, so the test waits for it.
		waitFor(() -> url.getError() != null);
		assertEquals("Cannot read a catalog at this URL.", String.valueOf(url.getError()));
		// The one queued HTML response went to /page.
		assertEquals("/page", server.takeRequest().getPath());
		assertTrue(stored().isEmpty());
		assertFalse(add.isFinishing());
	}

	@Test
	public void longPressEditsOverTheSameCatalogAndRemovesIt() throws Exception {
		server.enqueue(feed());
		String url = server.url("/second").toString();
		OPDSFeedSourcesList saved = new OPDSFeedSourcesList();
		// Two saved catalogs; only the second points at the server, which answers the fetch made
		// by its edit.
		saved.add(new OPDSFeedSource(OPDSFeedSource.Type.OPDS, "http://first.invalid/", 0, "First", null));
		saved.add(new OPDSFeedSource(OPDSFeedSource.Type.OPDS, url, 0, "Second", "old"));
		DataManager.saveUserCatalogs(RuntimeEnvironment.getApplication(), saved);
		OPDSFeedSourcesActivity sources = startCatalogList();

		// Edit the second: the screen opens filled in and saves over it.
		choose(sources, "Second", 0);
		Intent request = shadowOf(sources).peekNextStartedActivityForResult().intent;
		AddOPDSFeedSourceActivity edit = TestSupport.startNext(sources, AddOPDSFeedSourceActivity.class);
		assertEquals(url, ((EditText) edit.findViewById(R.id.catalogUrlView)).getText().toString());
		assertEquals("Second", ((EditText) edit.findViewById(R.id.titleView)).getText().toString());
		assertEquals("old", ((EditText) edit.findViewById(R.id.subtitleView)).getText().toString());
		((EditText) edit.findViewById(R.id.titleView)).setText("Renamed");
		shadowOf(edit).clickMenuItem(R.id.action_save);
		waitFor(edit::isFinishing);
		// The edit screen's own result code is passed on to the list.
		shadowOf(sources).receiveResult(request, shadowOf(edit).getResultCode(), null);
		// Saving an edit replaces the catalog at its place: there are still two, with the renamed
		// one second.
		assertEquals(2, stored().size());
		assertEquals("First", stored().get(0).title);
		assertEquals("Renamed", stored().get(1).title);
		assertNull(cell(sources, "Second"));
		assertNotNull(cell(sources, "Renamed"));

		// Remove the first.
		choose(sources, "First", 1);
		assertEquals(1, stored().size());
		assertEquals("Renamed", stored().get(0).title);
		assertNull(cell(sources, "First"));

		// A built-in catalog offers neither.
		ShadowAlertDialog.reset();
		cell(sources, "Project Gutenberg").performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static MockResponse feed() {
		return new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(FEED);
	}

	private static OPDSFeedSourcesActivity startCatalogList() {
		// A fresh instance reads the stored catalogs, as a new start of the app would.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OPDSFeedSourcesActivity.class);
		return Robolectric.buildActivity(OPDSFeedSourcesActivity.class, intent).setup().get();
	}

	private static OPDSFeedSourcesList stored() {
		return DataManager.readUserCatalogs(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity add, String url, String title, String subtitle) {
		((EditText) add.findViewById(R.id.catalogUrlView)).setText(url);
		((EditText) add.findViewById(R.id.titleView)).setText(title);
		((EditText) add.findViewById(R.id.subtitleView)).setText(subtitle);
	}

	/** Long-presses the catalog and picks an entry of the dialog it shows (0 edit, 1 remove). */
	private static void choose(OPDSFeedSourcesActivity sources, String title, int which) {
		cell(sources, title).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	/** The rows and headers the catalog list shows, as text. */
	private static String shown(OPDSFeedSourcesActivity sources) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list(sources).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list(sources).getListView());
			// Header rows are single TextViews; other rows add an empty line.
			text.append(row instanceof TextView ? ((TextView) row).getText() : "").append('\n');
		}
		return text.toString();
	}

	/** The list cell that shows the catalog with this title, or null. */
	private static View cell(OPDSFeedSourcesActivity sources, String title) {
		ListAdapter adapter = list(sources).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list(sources).getListView());
			// Rows are groups holding one or more cells. Cells that are hidden or have no title
			// view are skipped, so only a visible cell can match, and null means none did.
			if (row instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
					View cell = ((ViewGroup) row).getChildAt(c);
					TextView titleView = cell.findViewById(R.id.titleView);
					if (cell.getVisibility() == View.VISIBLE && titleView != null && title.equals(titleView.getText().toString())) {
						return cell;
					}
				}
			}
		}
		return null;
	}

	private static ListFragment list(OPDSFeedSourcesActivity sources) {
		return (ListFragment) sources.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}
}
