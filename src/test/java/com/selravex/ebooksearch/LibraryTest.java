/*
 * Robolectric tests that drive book downloads, the library list and the in-app browser against a
 * MockWebServer serving an Atom catalog, images and book bytes. The dispatcher records every
 * requested path, holds book responses on the `hold` latch so a test can see the in-progress
 * state, and answers paths containing "lost" with 404 while `lost` is true. Helpers open a book
 * screen from the catalog grid, read and click the latest dialog, catch the chooser that opens a
 * file, and query file rows through Mickey. A test that wants to see progress swaps in a one-count
 * latch before downloading and counts it down to let the file finish.
 */
package com.selravex.ebooksearch;

import static com.selravex.TestSupport.startFeed;
import static com.selravex.TestSupport.startNext;
import static com.selravex.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvalio.mickeydb.Mickey;
import com.selravex.core.activity.BookActivity;
import com.selravex.core.activity.MainActivity;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.fragment.AbsBookFragment;
import com.selravex.core.model.OPDSEntry;
import com.selravex.ebooksearch.EbookDBContract.Ebook;
import com.selravex.ebooksearch.EbookDBContract.EbookFile;
import com.selravex.ebooksearch.activity.EbookBrowserActivity;
import com.selravex.ebooksearch.fragment.EbookLibraryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Jobs 9, 10 and 13: downloads into the library, the library, and the browser's downloads. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Distinct payloads for EPUB and PDF paths, so comparing saved bytes shows which format was
	 * stored or opened.
	 */
	private static final byte[] EPUB = "PK epub bytes".getBytes();
	private static final byte[] PDF = "%PDF- bytes".getBytes();
	/**
	 * Image bytes served for every /img/ path; the tests only check that the thumbnail and cover
	 * columns get filled.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	/**
	 * Only passed as the catalog argument; the same value is used for the download and for the
	 * later state lookups.
	 */
	private static final String CATALOG = "http://catalog.example/";

	private final MockWebServer server = new MockWebServer();
	/**
	 * Written by the server's dispatcher thread and read on the test thread, so it uses a
	 * copy-on-write list.
	 */
	private final List<String> requested = new CopyOnWriteArrayList<String>();
	/**
	 * A zero-count latch lets book responses go out at once; a test swaps in a one-count latch to
	 * hold them. It is volatile because the test thread replaces it while the dispatcher thread
	 * reads it.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	/**
	 * While true, any /books/ path containing "lost" gets a 404; the failure test sets it to false
	 * so the same file can be fetched on the next start.
	 */
	private volatile boolean lost = true;

	@Before
	public void serve() throws Exception {
		// Checks run in order: /img/, then /catalog, then gated /books/ paths; anything else, such
		// as /page.html in the browser test, gets a 404.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				String path = request.getPath();
				requested.add(path);
				if (path.startsWith("/img/")) {
					return new MockResponse().setBody(new Buffer().write(PNG));
				} else if (path.equals("/catalog")) {
					return new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(FEED);
				} else if (path.startsWith("/books/") && !(lost && path.contains("lost"))) {
					// Blocks this dispatcher thread until the test counts the latch down; with the
					// default zero-count latch it returns at once.
					hold.await();
					// PDF bytes only when the path ends in ".pdf"; query paths such as
					// "/books/get?file=emma.epub" always get EPUB bytes.
					return new MockResponse().setBody(new Buffer().write(path.endsWith(".pdf") ? PDF : EPUB));
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		// Registers a reader activity for the three book MIME types, so the ACTION_VIEW intents
		// the app builds for them have an activity to resolve to.
		ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.Read");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(reader);
		IntentFilter types = new IntentFilter(Intent.ACTION_VIEW);
		for (String type : asList("application/epub+zip", "application/pdf", "application/x-mobipocket")) {
			types.addDataType(type);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(reader, types);
	}

	@After
	public void stop() throws Exception {
		// Releases any dispatcher thread still waiting on a one-count latch before the server
		// shuts down; on a zero-count latch it does nothing.
		hold.countDown();
		server.shutdown();
	}

	/**
	 * Two entries. The first has a thumbnail, a cover and two acquisition links, giving the
	 * "Download EPUB" and "Download PDF" choices. The second has a single EPUB link under
	 * /books/lost.epub. Relative hrefs resolve against the mock server.
	 */
	private static final String FEED = "<?xml version='1.0' encoding='utf-8'?><feed xmlns='http://www.w3.org/2005/Atom'><title>Start</title>"
			+ "<entry><title>Alice</title><id>urn:alice</id><author><name>Lewis Carroll</name></author>"
			+ "<link rel='http://opds-spec.org/image/thumbnail' type='image/png' href='/img/thumb.png'/>"
			+ "<link rel='http://opds-spec.org/image' type='image/png' href='/img/cover.png'/>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/books/alice.epub'/>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/pdf' href='/books/alice.pdf'/></entry>"
			+ "<entry><title>Lost</title><id>urn:lost</id>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/books/lost.epub'/></entry></feed>";

	/**
	 * Position follows the feed order: 0 opens Alice and 1 opens Lost.
	 */
	private BookActivity openBook(int position) {
		final OPDSFeedActivity feed = startFeed(server.url("/catalog").toString(), "Start");
		// The catalog is fetched from the server, so the grid fills only after the response is
		// parsed; both entries must be there before clicking.
		waitFor(() -> feed.opdsFeedFragment.getGridView().getAdapter().getCount() >= 2);
		GridView grid = feed.opdsFeedFragment.getGridView();
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		// Takes the BookActivity that the item click started.
		return startNext(feed, BookActivity.class);
	}

	private static AbsBookFragment bookFragment(BookActivity book) {
		return (AbsBookFragment) book.getSupportFragmentManager().findFragmentByTag("bookFragment");
	}

	private static List<CharSequence> dialogItems() {
		// Reads the most recently shown dialog; pick clicks an item of that same dialog by index.
		return asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The file an outside reader was asked to open (through a chooser), and its type. */
	private static Intent opened(final Activity activity) {
		// The file may only be opened after a background download, so this polls. peek leaves the
		// intent queued, and getNextStartedActivity then takes it, so a later call sees only newer
		// intents.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The app wraps its ACTION_VIEW intent in a chooser as EXTRA_INTENT; the inner intent
		// carries the type and the file URI.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}

	private static byte[] bytes(Intent view) throws Exception {
		// Treats the URI's path as a local file path.
		return Files.readAllBytes(new File(view.getData().getPath()).toPath());
	}

	private static List<EbookFileRecord> files(String where, Object value) {
		// Rows of the file table whose column equals the value, for example files("downloaded",
		// true) for finished files.
		return Mickey.query().expr(where, " = ", value).select(EbookFile.CONTENT_URI);
	}

	private static OPDSEntry entry(String id, String title, String author) {
		OPDSEntry entry = new OPDSEntry();
		entry.uniqueId = id;
		entry.title = title;
		entry.subText = author;
		// The author is both the subtitle and the single entry in the author list.
		entry.authors = new ArrayList<String>(asList(author));
		return entry;
	}

	/**
	 * Starts a download through the helper without any UI and returns the book id. A second call
	 * with the same entry adds another file to the same book, which is why Alice later shows up
	 * once with two formats.
	 */
	private long download(OPDSEntry entry, String path, String extension, String mime) {
		final long id = EbookRecordHelper.downloadEbook(RuntimeEnvironment.getApplication(), entry, CATALOG,
				server.url(path).toString(), extension, mime);
		// Both checks are needed. On the second Alice call the EPUB is already done, so
		// isAnyFileDownloaded is true at once, and only the check for a row still marked not
		// downloaded makes it wait for the PDF.
		waitFor(() -> EbookRecordHelper.isAnyFileDownloaded(id)
				&& !Mickey.query().expr("bookId", " = ", id).and().expr("downloaded", " = ", false).exists(EbookFile.CONTENT_URI));
		return id;
	}

	/** The app starts (again): the library's list, with the catalog list that it opens on top taken. */
	private static ListView library() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start also opens the catalog list; taking that intent here keeps opened() from
		// picking it up later as a reader intent.
		shadowOf(main).getNextStartedActivity();
		return ((EbookLibraryFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment")).getListView();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no recycled view, and its title is read
			// from R.id.titleView.
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.titleView)).getText().toString());
		}
		return titles;
	}

	@Test
	public void bookScreenDownloadsAFormatInTheBackgroundAndOpensIt() throws Exception {
		// A one-count latch keeps the EPUB response waiting, so the progress title and bar can be
		// seen.
		hold = new CountDownLatch(1);
		BookActivity book = openBook(0);
		final AbsBookFragment fragment = bookFragment(book);
		shadowOf(book).clickMenuItem(R.id.action_download);
		// One choice per acquisition link, in feed order.
		assertEquals(asList("Download EPUB", "Download PDF"), dialogItems());
		pick(0);
		// while the file is on its way the item shows the progress
		waitFor(() -> "Downloading…".equals(fragment.getDownloadMenuItem().getTitle().toString()));
		assertEquals(View.VISIBLE, fragment.getDownloadProgressBar().getVisibility());
		// Releases the held EPUB response so the download can finish.
		hold.countDown();
		waitFor(() -> !files("downloaded", true).isEmpty());
		EbookFileRecord file = files("downloaded", true).get(0);
		// Finds the book through its file row, since the catalog entry's id is not the database
		// id.
		final long id = file.getBookId();
		assertEquals("Alice", Mickey.query().expr("_id", " = ", id).firstString(Ebook.CONTENT_URI, "title"));
		// The thumbnail and cover are fetched separately from /img/ and stored as Base64, so they
		// may land after the file.
		waitFor(() -> Mickey.query().expr("_id", " = ", id).and().expr("thumbnailImageBase64Data", " IS NOT ", null).and()
				.expr("coverImageBase64Data", " IS NOT ", null).exists(Ebook.CONTENT_URI));
		assertEquals(100, file.getDownloadProgress());
		assertArrayEquals(EPUB, Files.readAllBytes(new File(EbookRecordHelper.getBookDirPath(file.getBookId()), file.getFileName()).toPath()));
		// Starts the app again; the library lists the new book.
		final ListView list = library();
		waitFor(() -> titles(list).equals(asList("Alice")));

		// once done, the item opens the downloaded format and still offers the other
		shadowOf(book).clickMenuItem(R.id.action_download);
		// The downloaded format turns into "Open EPUB" while the PDF stays downloadable.
		assertEquals(asList("Open EPUB", "Download PDF"), dialogItems());
		pick(0);
		Intent view = opened(book);
		assertEquals("application/epub+zip", view.getType());
		assertArrayEquals(EPUB, bytes(view));

		// a book link in the description goes to a temporary file that is opened
		WebView description = (WebView) fragment.getView().findViewById(R.id.bookDescriptionWebView);
		// Returning true means the fragment handles the link itself instead of the WebView loading
		// it; /books/other.pdf is served with PDF bytes.
		assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, server.url("/books/other.pdf").toString()));
		view = opened(book);
		assertEquals("application/pdf", view.getType());
		// The linked file goes to the external cache, not to the library's book folder.
		assertTrue(view.getData().getPath().startsWith(book.getExternalCacheDir().getPath()));
		assertArrayEquals(PDF, bytes(view));
	}

	@Test
	public void libraryListsByTabOpensMarksAndDeletes() throws Exception {
		// The latch is at zero, so each download finishes at once. Alice gets two files, then
		// Zorro and Moby one each.
		long alice = download(entry("urn:alice", "Alice", "Lewis Carroll"), "/books/alice.epub", "epub", "application/epub+zip");
		download(entry("urn:alice", "Alice", "Lewis Carroll"), "/books/alice.pdf", "pdf", "application/pdf");
		download(entry("urn:zorro", "Zorro", "Anne Author"), "/books/zorro.epub", "epub", "application/epub+zip");
		download(entry("urn:moby", "Moby", "Bob Writer"), "/books/moby.epub", "epub", "application/epub+zip");

		final ListView list = library();
		Activity main = (Activity) list.getContext();
		// The starting tab sorts by title. Tab 0's order matches sorting by the full author
		// string, and tab 2's matches newest download first: Moby, then Zorro, then Alice.
		waitFor(() -> titles(list).equals(asList("Alice", "Moby", "Zorro")));
		TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
		tabs.setCurrentTab(0);
		waitFor(() -> titles(list).equals(asList("Zorro", "Moby", "Alice")));
		tabs.setCurrentTab(2);
		waitFor(() -> titles(list).equals(asList("Moby", "Zorro", "Alice")));

		// a tap opens the book's file, or asks which format when it has several
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals("application/epub+zip", opened(main).getType());
		// Row 2 is Alice, with two formats, so a dialog asks which one to open; item 1 is the PDF.
		list.performItemClick(null, 2, alice);
		assertEquals(asList("Open EPUB", "Open PDF"), dialogItems());
		pick(1);
		Intent view = opened(main);
		assertEquals("application/pdf", view.getType());
		assertArrayEquals(PDF, bytes(view));

		// a long-press marks read, then unread, or deletes rows and files
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, alice);
		// The first item's label follows the read flag, so the same index toggles it between read
		// and unread.
		assertEquals(asList("Mark as read", "Remove"), dialogItems());
		pick(0);
		assertTrue(EbookRecordHelper.getReadFlag(alice));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, alice);
		assertEquals(asList("Mark as unread", "Remove"), dialogItems());
		pick(0);
		assertFalse(EbookRecordHelper.getReadFlag(alice));
		File dir = new File(EbookRecordHelper.getBookDirPath(alice));
		// The book folder exists before Remove; afterwards the folder, the file rows and the book
		// row must all be gone.
		assertTrue(dir.exists());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, alice);
		pick(1);
		waitFor(() -> titles(list).equals(asList("Moby", "Zorro")));
		assertFalse(dir.exists());
		assertTrue(files("bookId", alice).isEmpty());
		assertNull(Mickey.query().expr("_id", " = ", alice).firstString(Ebook.CONTENT_URI, "title"));
	}

	@Test
	public void browserShowsThePageAndOpensOrSavesItsBookDownloads() throws Exception {
		String url = server.url("/page.html").toString();
		EbookBrowserActivity browser = Robolectric.buildActivity(EbookBrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView);
		// The page URL comes from the "url" extra.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the extension comes from the Content-Disposition when the URL has none; other files are left
		shadowOf(web).getDownloadListener().onDownloadStart(server.url("/books/get?id=6").toString(), "", "attachment; filename=\"notes.doc\"", "", 0);
		shadowOf(web).getDownloadListener().onDownloadStart(server.url("/books/get?id=7").toString(), "", "attachment; filename=\"Alice.mobi\"", "", 0);
		Intent view = opened(browser);
		assertEquals("application/x-mobipocket", view.getType());
		assertArrayEquals(EPUB, bytes(view));
		assertEquals(asList("/books/get?id=7"), requested);

		// a munseys.com book goes into the library
		String munseys = "http://www.munseys.com/mobi/appname.cgi?op=bk&arg=185&pc=1";
		browser = Robolectric.buildActivity(EbookBrowserActivity.class, new Intent().putExtra("url", munseys)).setup().get();
		web = (WebView) browser.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, munseys);
		// The WebView shadow runs no script, so the test hands the page markup to the "HTMLOUT"
		// interface's processHTML itself. setAccessible lets the call through even when that
		// interface's class is not public.
		Object page = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Method processHtml = page.getClass().getMethod("processHTML", String.class);
		processHtml.setAccessible(true);
		// The h1 gives the title and the h2 the author.
		processHtml.invoke(page, "<div class='book'><h1>Alice</h1><h2>Lewis Carroll</h2></div>");
		// With no Content-Disposition, the .epub in the URL gives the extension, and the book goes
		// into the library under uniqueId "185".
		shadowOf(web).getDownloadListener().onDownloadStart(server.url("/books/185.epub").toString(), "", null, "", 0);
		waitFor(() -> !files("downloaded", true).isEmpty());
		EbookFileRecord file = files("downloaded", true).get(0);
		assertEquals("Alice", Mickey.query().expr("uniqueId", " = ", "185").firstString(Ebook.CONTENT_URI, "title"));
		assertArrayEquals(EPUB, Files.readAllBytes(new File(EbookRecordHelper.getBookDirPath(file.getBookId()), file.getFileName()).toPath()));

		// on a munseys.com list, the item that links the download names the book, its link read as plain text
		String list = "http://www.munseys.com/mobi/appname.cgi?op=ls&arg=new";
		String link = server.url("/books/get?file=emma.epub").toString();
		browser = Robolectric.buildActivity(EbookBrowserActivity.class, new Intent().putExtra("url", list)).setup().get();
		web = (WebView) browser.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, list);
		// "&amp;" is the HTML escape for "&". The row holding the download link has a book link
		// with arg=187, so the saved book gets uniqueId "187" and the title "Emma".
		processHtml.invoke(shadowOf(web).getJavascriptInterface("HTMLOUT"), "<div class='list-item'><p><a href='appname.cgi?op=bk&amp;arg=187'>Emma</a>"
				+ " by <a href='appname.cgi?op=au&amp;arg=9'>Jane Austen</a></p><a href='" + link + "'>Download</a></div>");
		shadowOf(web).getDownloadListener().onDownloadStart(link, "", null, "", 0);
		waitFor(() -> "Emma".equals(Mickey.query().expr("uniqueId", " = ", "187").firstString(Ebook.CONTENT_URI, "title")));
	}

	@Test
	public void stateFollowsTheFilesAndTheLibraryShowsProgress() throws Exception {
		// The list is created first so it shows the row as it appears and changes.
		final ListView list = library();
		OPDSEntry alice = entry("urn:alice", "Alice", "Lewis Carroll");
		// The state goes 0 before any download, 1 while the file is held, and 2 once it is
		// written; checkEbookExtension gives 0 for the EPUB while it is still held.
		assertEquals(0, EbookRecordHelper.getEbookState(alice, CATALOG));
		hold = new CountDownLatch(1);
		EbookRecordHelper.downloadEbook(list.getContext(), alice, CATALOG, server.url("/books/alice.epub").toString(), "epub", "application/epub+zip");
		assertEquals(1, EbookRecordHelper.getEbookState(alice, CATALOG));
		assertEquals(0, EbookRecordHelper.checkEbookExtension(alice, CATALOG, "epub"));
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The row shows a progress bar while the response is held, and the bar becomes GONE when
		// the download completes.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar).getVisibility());
		hold.countDown();
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(2, EbookRecordHelper.getEbookState(alice, CATALOG));
		assertEquals(2, EbookRecordHelper.checkEbookExtension(alice, CATALOG, "epub"));
		// The PDF was never requested, so its check stays at 0.
		assertEquals(0, EbookRecordHelper.checkEbookExtension(alice, CATALOG, "pdf"));
	}

	@Test
	public void aFailedDownloadSaysSoMarksNothingDownloadedAndResumesOnceAtTheNextStart() throws Exception {
		// Position 1 is the Lost entry, whose only link gets a 404 while lost is true.
		final BookActivity book = openBook(1);
		shadowOf(book).clickMenuItem(R.id.action_download);
		pick(0);
		// The failed download reaches the server twice before the state is checked.
		waitFor(() -> Collections.frequency(requested, "/books/lost.epub") == 2);
		AbsBookFragment fragment = bookFragment(book);
		// After the failure the book stays in state 1, with an unfinished file row and nothing on
		// disk.
		assertEquals(1, EbookRecordHelper.getEbookState(fragment.book, fragment.opdsCatalogUrl));
		assertTrue(files("downloaded", true).isEmpty());
		EbookFileRecord file = files("downloaded", false).get(0);
		File onDisk = new File(EbookRecordHelper.getBookDirPath(file.getBookId()), file.getFileName());
		assertFalse(onDisk.exists());

		// a link in the description to a missing file
		WebView description = (WebView) fragment.getView().findViewById(R.id.bookDescriptionWebView);
		// A 404 for a description link shows the "Download failed." toast and starts no reader.
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, server.url("/books/lost.pdf").toString());
		waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(book).getNextStartedActivity());

		// the file is there when the app starts again: the download resumes, once
		lost = false;
		// A fresh start resumes the unfinished file into the path its row names.
		library();
		waitFor(() -> !files("downloaded", true).isEmpty());
		assertArrayEquals(EPUB, Files.readAllBytes(onDisk.toPath()));
		assertEquals(2, EbookRecordHelper.getEbookState(fragment.book, fragment.opdsCatalogUrl));
		// Exactly one more request after the two failed ones, so the resume ran once.
		assertEquals(3, Collections.frequency(requested, "/books/lost.epub"));
	}
}
