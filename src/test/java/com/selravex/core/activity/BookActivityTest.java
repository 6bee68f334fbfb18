/*
 * Drives the book screen from a feed served by a MockWebServer. Opening the first entry fetches
 * its full entry through the alternate link. The screen then fills title, details, description,
 * rights and related links, and those links start either a feed screen or the browser screen. The
 * second entry's full entry is answered 404, so the screen shows the error toast, keeps the feed's
 * data and hides download, since that entry has no acquisition link. The dispatcher records every
 * requested path, which lets the test wait for the cover fetch. A closing check covers
 * SpannableUtils filling a format argument used twice.
 */
package com.selravex.core.activity;

import static com.selravex.TestSupport.startFeed;
import static com.selravex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selravex.TestSupport;
import com.selravex.core.R;
import com.selravex.core.util.SpannableUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

	/**
	 * XML declaration that prefixes both the feed and the full entry.
	 */
	private static final String ATOM = "<?xml version='1.0' encoding='utf-8'?>";
	/**
	 * The Atom default namespace, plus the Dublin Core terms namespace for the issued, language
	 * and extent elements of the full entry.
	 */
	private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:dcterms='http://purl.org/dc/terms/'";

	/**
	 * The first entry has acquisition, image and alternate links, the alternate pointing at
	 * /full/1. The second has none but an alternate to /full/2, which the dispatcher does not
	 * answer.
	 */
	private static final String FEED = ATOM + "<feed" + NS + "><title>Start</title><id>cat</id>"
			+ "<entry><title>Moby Dick</title><id>urn:book:1</id><author><name>Herman Melville</name></author>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/moby.epub'/>"
			+ "<link rel='http://opds-spec.org/image' type='image/png' href='/cover.png'/>"
			+ "<link rel='alternate' type='application/atom+xml;type=entry;profile=opds-catalog' href='/full/1'/></entry>"
			+ "<entry><title>Essays</title><id>urn:book:2</id><author><name>Montaigne</name></author>"
			+ "<summary>No file here</summary>"
			+ "<link rel='alternate' type='application/atom+xml;type=entry;profile=opds-catalog' href='/full/2'/></entry></feed>";

	/**
	 * The content is escaped HTML, so after XML parsing its text holds real <i> markup. The
	 * dcterms and category elements feed the details list, and the related links carry titles.
	 */
	private static final String FULL_ENTRY = ATOM + "<entry" + NS + "><title>Moby Dick</title><id>urn:book:1</id>"
			+ "<author><name>Herman Melville</name></author><updated>2020-01-02T03:04:05Z</updated>"
			+ "<dcterms:issued>1851</dcterms:issued><dcterms:language>en</dcterms:language>"
			+ "<dcterms:extent>20,000 words</dcterms:extent><category term='sea' label='Sea stories'/>"
			+ "<content type='text/html'>Moby Dick, a whale &lt;i&gt;hunt&lt;/i&gt;</content><rights>Public domain</rights>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/moby.epub'/>"
			+ "<link rel='related' type='application/atom+xml' href='/author' title='More by the author'/>"
			+ "<link rel='related' type='text/html' href='/page' title='Web page'/></entry>";

	private final MockWebServer server = new MockWebServer();
	/**
	 * Synchronized because the dispatcher adds paths on the server's thread while waitFor reads
	 * them on the test thread.
	 */
	private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopServer() throws Exception {
		// Shuts the server down after each test so its port and threads are released.
		server.shutdown();
	}

	@Test
	public void bookFromAFeedShowsItsFullEntryAndOpensItsLinks() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				paths.add(request.getPath());
				// Only /catalog and /full/1 have bodies. Every other path, including /full/2,
				// /cover.png and /moby.epub, gets 404, but it is still recorded in paths first.
				String body = request.getPath().equals("/catalog") ? FEED : request.getPath().equals("/full/1") ? FULL_ENTRY : null;
				return body == null ? new MockResponse().setResponseCode(404)
						: new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(body);
			}
		});
		server.start();
		final OPDSFeedActivity feed = startFeed(server.url("/catalog").toString(), "Start");
		// Waits until both feed entries are in the grid, since the feed loads in the background.
		waitFor(() -> feed.opdsFeedFragment.getGridView().getAdapter().getCount() >= 2);

		// Clicks position 0 with a null view; the click handler gets position and id only.
		feed.opdsFeedFragment.getGridView().performItemClick(null, 0, 0);
		final BookActivity book = TestSupport.startNext(feed, BookActivity.class);
		final WebView description = (WebView) book.findViewById(R.id.bookDescriptionWebView);
		// Waits for text that only the full entry has, which shows the full entry has replaced the
		// feed's data.
		waitFor(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null
				&& shadowOf(description).getLastLoadDataWithBaseURL().data.contains("hunt"));

		assertEquals("Moby Dick", text(book, R.id.titleView));
		assertEquals("Herman Melville", text(book, R.id.subtitleView));
		assertEquals("Moby Dick", book.getSupportActionBar().getTitle());
		assertEquals("Herman Melville", book.getSupportActionBar().getSubtitle());
		// The reading time comes from the extent: 20,000 words at 200 words a minute is 100
		// minutes, shown as 1 hour, 40 minutes.
		assertEquals("[Published: 1851, Language: en, Categories: Sea stories, "
				+ "Length: 20,000 words (about 1 hour, 40 minutes at 200 words a minute)]", texts(book, R.id.detailsContainer).toString());
		// The title's occurrence in the content is set in bold, and the unescaped <i> survives as
		// markup.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>Moby Dick</b>, a whale <i>hunt</i>"));
		String rights = text(book, R.id.copyrightsView);
		// Only the prefix and suffix are checked, since the middle is the formatted update time.
		// Rights follow on a second line.
		assertTrue(rights, rights.startsWith("Updated: ") && rights.endsWith("\nRights: Public domain"));
		assertEquals("[More by the author, Web page]", texts(book, R.id.relatedLinksContainer).toString());
		// Download shows because this entry has an acquisition link.
		assertTrue(menu(book).findItem(R.id.action_download).isVisible());
		// The cover is requested even though the server answers it with 404.
		waitFor(() -> paths.contains("/cover.png"));

		ViewGroup links = (ViewGroup) book.findViewById(R.id.relatedLinksContainer);
		// texts() kept only TextView children, while getChildAt counts every child, so the two
		// titled links sit at 1 and 3. The atom+xml link opens a feed screen with the URL resolved
		// against the server.
		links.getChildAt(1).performClick();
		Intent next = shadowOf(book).getNextStartedActivity();
		assertEquals(OPDSFeedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url("/author").toString(), next.getStringExtra("url"));
		// The text/html link opens the browser screen instead.
		links.getChildAt(3).performClick();
		next = shadowOf(book).getNextStartedActivity();
		assertEquals("com.selravex.ebooksearch.activity.EbookBrowserActivity", next.getComponent().getClassName());
		assertEquals(server.url("/page").toString(), next.getStringExtra("url"));

		// A book with no file to download has no download item; when its full entry can't be had,
		// the screen says so and keeps showing the entry from the feed.
		feed.opdsFeedFragment.getGridView().performItemClick(null, 1, 1);
		// Position 1 is the second entry, whose full entry at /full/2 is answered 404.
		final BookActivity essays = TestSupport.startNext(feed, BookActivity.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failed fetch raises the generic error toast.
		assertEquals(essays.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Essays", text(essays, R.id.titleView));
		assertEquals("Montaigne", text(essays, R.id.subtitleView));
		// The title stays shown, filled from the feed entry.
		assertTrue(essays.findViewById(R.id.titleView).isShown());
		// This entry has no acquisition link, so download is hidden.
		assertFalse(menu(essays).findItem(R.id.action_download).isVisible());

		// a value that a format uses twice is filled in at both places
		assertEquals("Moby and Moby", SpannableUtils.formatWithSpans("%1$s and %1$s", "Moby", new StyleSpan(Typeface.BOLD)).toString());
	}

	private static String text(BookActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Text of the group's TextView children in child order; children of any other type are
	 * skipped.
	 */
	private static List<String> texts(BookActivity activity, int id) {
		ViewGroup group = (ViewGroup) activity.findViewById(id);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	static Menu menu(BookActivity activity) {
		// The support action bar is the appcompat Toolbar, and its menu holds the screen's items.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}
}
