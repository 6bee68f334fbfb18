/*
 * Runs the catalog screens under Robolectric against a MockWebServer. Its default dispatcher
 * answers each path from the responses map that serve() fills before a screen starts, or with 404.
 * The tests cover the catalog list and its built-in entries, a feed with paging, item clicks and a
 * failing sub-catalog, OpenSearch templates, the facets drawer, the credentials dialog and the
 * proxy rewrite of catalog and image URLs. Two tests set a flag on the static Config.config and
 * reset it in finally, since that object outlives a test. Screens load in the background, so
 * assertions wait with waitFor for adapter counts, items, menu items, toasts or dialogs.
 */
package com.selravex.core.activity;

import static com.selravex.TestSupport.startFeed;
import static com.selravex.TestSupport.startNext;
import static com.selravex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.selravex.core.R;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.config.OPDSCatalogsManager;
import com.selravex.core.data.DataManager;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.core.model.OPDSFeedSourcesList;
import com.selravex.core.volley.CredentialsStore;
import com.selravex.core.volley.VolleyCredentialsDialog;
import com.selravex.ebooksearch.activity.EbookBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The catalog screens (jobs 2-6 and the proxy rewrite) on feeds served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCatalogsTest {

	/**
	 * The Atom default namespace, plus the OPDS namespace that the facetGroup and activeFacet
	 * attributes need.
	 */
	private static final String FEED_HEAD = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opds=\"http://opds-spec.org/2010/catalog\">";
	/**
	 * Base64 body of the thumbnail's data: URI in the paging test.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private final MockWebServer server = new MockWebServer();
	/**
	 * Keyed by the request path including its query string, as RecordedRequest.getPath returns it.
	 */
	private final Map<String, MockResponse> responses = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		// This is the default dispatcher; the login and proxy tests replace it.
		server.setDispatcher(responsesDispatcher());
		server.start();
	}

	/** Answers each path with the response served for it, else 404. */
	private Dispatcher responsesDispatcher() {
		return new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Matching is exact, so /catalog and /catalog?page=2 are distinct keys, and any
				// other spelling of a query gets 404.
				MockResponse response = responses.get(request.getPath());
				return response != null ? response : new MockResponse().setResponseCode(404);
			}
		};
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/**
	 * Every served body is labelled atom+xml, including the OpenSearch description.
	 */
	private void serve(String path, String body) {
		responses.put(path, new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(body));
	}

	/**
	 * Absolute URL on the server's host and port, used both to start screens and to compare intent
	 * extras.
	 */
	private String url(String path) {
		return server.url(path).toString();
	}

	@Test
	public void catalogListOpensCatalogsAndMenuScreens() {
		OPDSFeedSourcesList userCatalogs = new OPDSFeedSourcesList();
		// A user catalog on the local server, titled My shelf, is saved before the main screen
		// starts.
		userCatalogs.add(new OPDSFeedSource(OPDSFeedSource.Type.OPDS, url("/mine"), 0, "My shelf", null));
		DataManager.saveUserCatalogs(RuntimeEnvironment.getApplication(), userCatalogs);
		serve("/mine", FEED_HEAD + "<title>Shelf feed</title><entry><title>Only book</title>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"b.epub\"/></entry></feed>");
		// The flag is reset in finally so a failed assertion does not leave it on for later tests.
		Config.config.IS_ADDITIONAL_CATALOGS_ENABLED = true;
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			OPDSFeedSourcesActivity sources = startNext(main, OPDSFeedSourcesActivity.class);
			ListFragment list = (ListFragment) sources.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			ListAdapter adapter = list.getListAdapter();

			// Row 0 is a header whose view is a bare TextView.
			assertEquals("Free books", text(adapter.getView(0, null, list.getListView())));
			// Rows hold several cells, so cell() searches inside each row for the titled one.
			View feedbooks = cell(list, "Feedbooks");
			assertEquals("Public domain and original books", ((TextView) feedbooks.findViewById(R.id.subtitleView)).getText().toString());
			assertEquals(R.drawable.ic_catalog_feedbooks,
					shadowOf(((ImageView) feedbooks.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

			// This built-in catalog opens in the browser screen with its web URL instead of a
			// feed.
			cell(list, "Munseys").performClick();
			Intent browser = shadowOf(sources).getNextStartedActivity();
			assertEquals(EbookBrowserActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals("http://www.munseys.com/mobi/", browser.getStringExtra("url"));

			cell(list, "My shelf").performClick();
			final OPDSFeedActivity feed = startNext(sources, OPDSFeedActivity.class);
			// A count is not enough here; the test waits for the first item itself to be non-null.
			waitFor(() -> feed.opdsFeedFragment.getGridAdapter().getItem(0) != null);
			// The action bar shows the feed's own title, not the catalog's name.
			assertEquals("Shelf feed", feed.getSupportActionBar().getTitle().toString());

			shadowOf(sources).clickMenuItem(R.id.action_favorites);
			assertEquals(OPDSFavoriteFeedActivity.class.getName(), shadowOf(sources).getNextStartedActivity().getComponent().getClassName());
			shadowOf(sources).clickMenuItem(R.id.action_add);
			assertEquals(AddOPDSFeedSourceActivity.class.getName(), shadowOf(sources).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Config.config.IS_ADDITIONAL_CATALOGS_ENABLED = false;
		}

		// the Norwegian catalog is offered on a Norwegian device, not on a Dutch one
		RuntimeEnvironment.setQualifiers("nb");
		// builtInTitles runs after each qualifier change, so each list reflects the device locale
		// just set.
		assertTrue(builtInTitles().contains("Bokselskap"));
		RuntimeEnvironment.setQualifiers("nl");
		assertFalse(builtInTitles().contains("Bokselskap"));
	}

	@Test
	public void feedShowsEntriesOpensThemAndAppendsTheNextPage() throws Exception {
		// Page one has a next link and three entries: a sub-catalog with a relative href, a book
		// with an acquisition link and inline thumbnail, and an HTML page.
		serve("/catalog", FEED_HEAD + "<title>Local catalog</title>"
				+ "<link rel=\"next\" type=\"application/atom+xml\" href=\"/catalog?page=2\"/>"
				+ "<entry><title>Fiction</title><content type=\"text\">Novels and stories</content>"
				+ "<link type=\"application/atom+xml;profile=opds-catalog\" href=\"fiction\"/></entry>"
				+ "<entry><title>Moby Dick</title><author><name>Herman Melville</name></author>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/books/moby.epub\"/>"
				+ "<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"image/png\" href=\"data:image/png;base64," + PNG + "\"/></entry>"
				+ "<entry><title>About us</title><link type=\"text/html\" href=\"/about.html\"/></entry></feed>");
		// a page may come gzip-encoded, its lines as they were
		responses.put("/catalog?page=2", new MockResponse().setHeader("Content-Type", "application/atom+xml").setHeader("Content-Encoding", "gzip")
				.setBody(new Buffer().write(gzip(FEED_HEAD + "<title>Local catalog</title>"
						+ "<entry><title>Second page\nbook</title><link type=\"application/epub+zip\" href=\"/books/2.epub\"/></entry></feed>"))));

		final OPDSFeedActivity feed = startFeed(url("/catalog"), "Start");
		final GridView grid = feed.opdsFeedFragment.getGridView();
		// At least three, since the next page may already have been appended.
		waitFor(() -> grid.getAdapter().getCount() >= 3);
		assertEquals("Local catalog", feed.getSupportActionBar().getTitle().toString());
		View fiction = grid.getAdapter().getView(0, null, grid);
		assertEquals("Fiction", text(fiction.findViewById(R.id.titleView)));
		assertEquals("Novels and stories", text(fiction.findViewById(R.id.descriptionView)));
		View moby = grid.getAdapter().getView(1, null, grid);
		assertEquals("Herman Melville", text(moby.findViewById(R.id.descriptionView)));
		// The thumbnail comes from the data: URI.
		assertNotNull(((ImageView) moby.findViewById(R.id.imageView)).getDrawable());

		// the list's end shows: the next page is appended, and no page follows it
		waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getAdapter().getItem(3) != null);
		// The newline in the title survives the gzip decoding.
		assertEquals("Second page\nbook", text(grid.getAdapter().getView(3, null, grid).findViewById(R.id.titleView)));

		// Position 1 is the book, which opens the book screen. Position 2 is the HTML page, which
		// opens with /about.html resolved against the server.
		shadowOf(grid).performItemClick(1);
		Intent book = shadowOf(feed).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		shadowOf(grid).performItemClick(2);
		assertEquals(url("/about.html"), shadowOf(feed).getNextStartedActivity().getStringExtra("url"));

		// the sub-catalog opens as a feed of its own; here it fails to load, and says so
		shadowOf(grid).performItemClick(0);
		// The relative href fiction resolves against /catalog to /fiction. That path has no
		// response, so it gets 404.
		final OPDSFeedActivity sub = startNext(feed, OPDSFeedActivity.class);
		assertEquals("Fiction", sub.getSupportActionBar().getTitle().toString());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		// The failed sub-feed leaves the grid empty.
		assertEquals(0, sub.opdsFeedFragment.getGridView().getAdapter().getCount());

		// a closed feed ends the threads of its request queue
		long dispatchers = volleyDispatchers();
		// commitNow removes the fragment synchronously, so its teardown starts before the wait.
		sub.getSupportFragmentManager().beginTransaction().remove(sub.opdsFeedFragment).commitNow();
		// A Volley RequestQueue starts four network dispatcher threads by default, so a drop of at
		// least four shows one queue was stopped.
		waitFor(() -> volleyDispatchers() <= dispatchers - 4);
	}

	@Test
	public void searchFillsTheTemplateOfTheOpenSearchDescription() {
		// The feed's search link points to an OpenSearch description.
		serve("/catalog", FEED_HEAD + "<title>Searchable</title>"
				+ "<link rel=\"search\" type=\"application/opensearchdescription+xml\" href=\"/osd.xml\"/>"
				+ "<entry><title>Fiction</title><link type=\"application/atom+xml\" href=\"/fiction\"/></entry></feed>");
		// Of the two templates, the feed search is expected to use the atom+xml one. Its optional
		// startPage and language parameters are left for the app to fill.
		serve("/osd.xml", "<?xml version=\"1.0\"?><OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">"
				+ "<Url type=\"text/html\" template=\"" + url("/web") + "?q={searchTerms}\"/>"
				+ "<Url type=\"application/atom+xml\" template=\"" + url("/search") + "?q={searchTerms}&amp;start={startPage?}&amp;lang={language?}\"/>"
				+ "</OpenSearchDescription>");
		// The exact path the search must hit: the space becomes %20, startPage is filled with 0
		// and language is left empty.
		serve("/search?q=moby%20dick&start=0&lang=", FEED_HEAD + "<title>Results</title>"
				+ "<entry><title>Moby Dick</title><link type=\"application/epub+zip\" href=\"/moby.epub\"/></entry></feed>");

		final OPDSFeedActivity feed = startFeed(url("/catalog"), "Start");
		// The search item is awaited because the feed that carries the search link loads in the
		// background.
		waitFor(() -> shown(feed, R.id.action_search));
		shadowOf(feed).clickMenuItem(R.id.action_search);
		final OPDSFeedSearchActivity search = startNext(feed, OPDSFeedSearchActivity.class);
		// the description's template is fetched as the screen opens
		waitFor(() -> server.getRequestCount() == 2);
		((SearchView) search.getSupportActionBar().getCustomView()).setQuery("moby dick", true);

		final GridView grid = search.opdsFeedFragment.getGridView();
		// The results feed has one entry, and the screen takes its title.
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) != null);
		assertEquals("Moby Dick", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.titleView)));
		assertEquals("Results", search.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void facetsDrawerListsGroupsAndAPickReloadsTheFeed() {
		// Shared start of every facet link; each line below adds href, title and group.
		String facet = "<link rel=\"http://opds-spec.org/facet\" type=\"application/atom+xml\" ";
		// English is the active facet of the Language group. French and Newest are inactive, and
		// Newest is in the Sort group.
		serve("/catalog", FEED_HEAD + "<title>All languages</title>"
				+ facet + "href=\"/catalog?lang=en\" title=\"English\" opds:facetGroup=\"Language\" opds:activeFacet=\"true\"/>"
				+ facet + "href=\"/catalog?lang=fr\" title=\"French\" opds:facetGroup=\"Language\"/>"
				+ facet + "href=\"/catalog?sort=new\" title=\"Newest\" opds:facetGroup=\"Sort\"/>"
				+ "<entry><title>English book</title><link type=\"application/epub+zip\" href=\"/en.epub\"/></entry></feed>");
		serve("/catalog?lang=fr", FEED_HEAD + "<title>French</title>"
				+ "<entry><title>Livre</title><link type=\"application/epub+zip\" href=\"/fr.epub\"/></entry></feed>");
		// Facets show only with this flag on; it is reset in finally.
		Config.config.ENABLE_OPDS_FACETS = true;
		try {
			final OPDSFeedActivity feed = startFeed(url("/catalog"), "Start");
			waitFor(() -> shown(feed, R.id.action_facets));
			// This feed has no search link, so the search item stays hidden.
			assertFalse(shown(feed, R.id.action_search));
			shadowOf(feed).clickMenuItem(R.id.action_facets);
			final DrawerLayout drawer = feed.findViewById(R.id.drawerLayout);
			slide(drawer);
			assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

			// The facets list is a child fragment of the feed fragment, looked up by its tag.
			ListFragment facets = (ListFragment) feed.opdsFeedFragment.getChildFragmentManager().findFragmentByTag("OPDS_FACETS_LIST_FRAGMENT");
			ListView list = facets.getListView();
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Checked rows get a trailing asterisk, so the list shows both text and state.
				shown.add(text(row) + (row instanceof CheckBox && ((CheckBox) row).isChecked() ? "*" : ""));
			}
			// An Active filters section lists the active facet first, then each group title
			// followed by its facets, so English appears twice.
			assertEquals(Arrays.asList("Active filters", "English*", "Language", "English*", "French", "Sort", "Newest"), shown);

			int french = shown.indexOf("French");
			// Picking French loads /catalog?lang=fr into the same screen.
			list.performItemClick(list.getAdapter().getView(french, null, list), french, french);
			final GridView grid = feed.opdsFeedFragment.getGridView();
			waitFor(() -> grid.getAdapter().getCount() == 1 && "Livre".equals(((OPDSEntry) grid.getAdapter().getItem(0)).title));
			// The drawer is expected to close after the pick; a second slide runs that close to
			// its end.
			slide(drawer);
			assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
			// The title becomes that of the reloaded feed.
			assertEquals("French", feed.getSupportActionBar().getTitle().toString());
		} finally {
			Config.config.ENABLE_OPDS_FACETS = false;
		}
	}

	@Test
	public void catalogLogInKeepsTheCredentialsAndSendsTheRequestAgain() {
		// The header value HTTP Basic auth gives for user reader and password secret: Base64 of
		// user:password, without line wrapping.
		final String authorization = "Basic " + Base64.encodeToString("reader:secret".getBytes(), Base64.NO_WRAP);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Any request without exactly this header gets 401, which is what opens the
				// credentials dialog.
				if (!authorization.equals(request.getHeader("Authorization"))) {
					return new MockResponse().setResponseCode(401).setBody("Unauthorized");
				}
				return new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(FEED_HEAD
						+ "<title>Private shelf</title><entry><title>Paid book</title><link type=\"application/epub+zip\" href=\"/p.epub\"/></entry></feed>");
			}
		});

		String catalog = url("/private");
		final OPDSFeedActivity feed = startFeed(catalog, "Private");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof VolleyCredentialsDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.userView)).setText("reader");
		((EditText) dialog.findViewById(R.id.passwordView)).setText("secret");
		// Confirming is expected to store the credentials and send the request again, now with the
		// header.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final GridView grid = feed.opdsFeedFragment.getGridView();
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) != null);
		assertEquals("Private shelf", feed.getSupportActionBar().getTitle().toString());
		// The credentials are stored as the full header value under the catalog URL.
		assertEquals(authorization, CredentialsStore.getCredentials(feed, catalog));
	}

	@Test
	public void proxySettingSendsAppspotCatalogsAndImagesToTheProxy() {
		// Served at the path the built-in catalog's request arrives at once it goes through the
		// proxy.
		serve("/baen-free-catalog/ebooks/baen.opds", FEED_HEAD + "<title>Baen through the proxy</title>"
				+ "<entry><title>Free book</title><link type=\"application/epub+zip\" href=\"/b.epub\"/>"
				+ "<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"image/png\" href=\"http://covers.appspot.com/thumbs/1.png\"/></entry></feed>");
		// Guarded by synchronized because the server's threads add to it while waitFor reads it.
		final List<String> paths = new ArrayList<>();
		// Wraps the map-based dispatcher so every path is recorded before it is answered.
		final Dispatcher feeds = responsesDispatcher();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				synchronized (paths) {
					paths.add(request.getPath());
				}
				return feeds.dispatch(request);
			}
		});
		Context context = RuntimeEnvironment.getApplication();
		// Turns proxy use on and points the proxy at the mock server, so rewritten URLs reach it.
		ConfigSettings.setUseProxyServer(context);
		ConfigSettings.setString(context, "appspot-proxy-server", server.getHostName() + ":" + server.getPort());

		final OPDSFeedActivity feed = startFeed(OPDSCatalogsManager.BAEN_WEBSCRIPTIONS_URL, "Baen");
		final GridView grid = feed.opdsFeedFragment.getGridView();
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) != null);
		assertEquals("Baen through the proxy", feed.getSupportActionBar().getTitle().toString());
		// the row's thumbnail is fetched through the proxy too
		grid.getAdapter().getView(0, null, grid);
		// Building the row starts the thumbnail load. Here the image at /thumbs/1.png on the
		// covers host arrives as /covers/thumbs/1.png.
		waitFor(() -> {
			synchronized (paths) {
				return paths.contains("/covers/thumbs/1.png");
			}
		});
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, so time passes and the drawer takes a frame's step. */
	private static void slide(DrawerLayout drawer) {
		// Moves the main looper's clock ahead one second and runs the tasks that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Takes the drawer's scroll step at the advanced time.
		drawer.computeScroll();
		// Runs whatever that step posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> builtInTitles() {
		List<String> titles = new ArrayList<>();
		for (OPDSFeedSource source : OPDSCatalogsManager.getBuiltInCatalogs(RuntimeEnvironment.getApplication())) {
			titles.add(source.title);
		}
		return titles;
	}

	/** The live threads of request queues that send requests. */
	private static long volleyDispatchers() {
		// Counts live NetworkDispatcher threads across every queue in the process, not just one
		// screen's.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
	}

	/**
	 * Gzip-compresses the UTF-8 bytes for a body served with Content-Encoding gzip; closing the
	 * stream writes the trailer before the bytes are read.
	 */
	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	/** Whether the action bar's menu shows the item. */
	private static boolean shown(Activity activity, int id) {
		MenuItem item = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
		// False when the menu has no such item, as well as when it is hidden.
		return item != null && item.isVisible();
	}

	/** The cell of the catalog list that shows the given title. */
	private static View cell(ListFragment list, String title) {
		// Scans each row's direct children for a visible cell whose titleView matches; hidden
		// cells are skipped.
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list.getListView());
			if (row instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
					View cell = ((ViewGroup) row).getChildAt(c);
					TextView titleView = cell.findViewById(R.id.titleView);
					if (titleView != null && title.equals(titleView.getText().toString()) && cell.getVisibility() == View.VISIBLE) {
						return cell;
					}
				}
			}
		}
		// Fails the test when no visible cell has the title.
		throw new AssertionError("no catalog " + title);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
