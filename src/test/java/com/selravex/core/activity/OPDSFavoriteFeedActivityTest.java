/*
 * Tests the favourites flow end to end. A mock web server serves a catalog feed with two entries,
 * and each book's star menu item saves that book. The favourites screen, opened from the catalog
 * sources screen, is then checked for its rows, for opening a book, for drag reordering in edit
 * mode and for removal through a long-press dialog. A second test saves five favourites directly,
 * removes two and reorders the rest, then checks that reopening the screen shows the same order.
 * The static helpers find the fragment's list, read its rows as "title / text" strings, and play a
 * drag as a series of touch events while the clock advances frame by frame.
 */
package com.selravex.core.activity;

import static com.selravex.TestSupport.startFeed;
import static com.selravex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravex.TestSupport;
import com.selravex.core.BookFavoriteInfoRecordHelper;
import com.selravex.core.R;
import com.selravex.core.model.OPDSEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OPDSFavoriteFeedActivityTest {

	/**
	 * Only the first entry has a thumbnail link, so a request for /thumb1.png shows that the
	 * favourites screen loaded its image.
	 */
	private static final String FEED = "<?xml version='1.0' encoding='utf-8'?><feed xmlns='http://www.w3.org/2005/Atom'>"
			+ "<title>Start</title><id>cat</id>"
			+ "<entry><title>Moby Dick</title><id>urn:book:1</id><author><name>Herman Melville</name></author>"
			+ "<link rel='http://opds-spec.org/image/thumbnail' type='image/png' href='/thumb1.png'/>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/moby.epub'/></entry>"
			+ "<entry><title>Essays</title><id>urn:book:2</id><author><name>Montaigne</name></author>"
			+ "<link rel='http://opds-spec.org/acquisition' type='application/epub+zip' href='/essays.epub'/></entry></feed>";

	private final MockWebServer server = new MockWebServer();
	/**
	 * Synchronized because the dispatcher adds paths on the server's threads while the test reads
	 * them on the main thread.
	 */
	private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	@Test
	public void starSavesBooksThatTheFavouritesScreenListsOpensReordersAndRemoves() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				paths.add(request.getPath());
				// Only /catalog gets the feed. Every other path, thumbnails included, gets 404,
				// but its request is still recorded above.
				return request.getPath().equals("/catalog")
						? new MockResponse().setHeader("Content-Type", "application/atom+xml").setBody(FEED)
						: new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		final OPDSFeedActivity feed = startFeed(server.url("/catalog").toString(), "Start");
		waitFor(() -> feed.opdsFeedFragment.getGridView().getAdapter().getCount() >= 2);
		// Opens each of the two books in turn and stars it, checking that the menu title flips
		// from add to remove.
		for (int i = 0; i < 2; i++) {
			feed.opdsFeedFragment.getGridView().performItemClick(null, i, i);
			BookActivity book = TestSupport.startNext(feed, BookActivity.class);
			assertEquals("Add to favourites", favouriteItem(book));
			assertTrue(shadowOf(book).clickMenuItem(R.id.action_favorite));
			assertEquals("Remove from favourites", favouriteItem(book));
			book.finish();
		}
		// Opening the first book again shows that it stayed saved after its screen finished.
		feed.opdsFeedFragment.getGridView().performItemClick(null, 0, 0);
		assertEquals("Remove from favourites", favouriteItem(TestSupport.startNext(feed, BookActivity.class)));

		OPDSFeedSourcesActivity sources = Robolectric.buildActivity(OPDSFeedSourcesActivity.class).setup().get();
		// Cleared so the thumbnail wait below counts only requests made by the favourites screen.
		paths.clear();
		OPDSFavoriteFeedActivity favourites = openFavourites(sources);
		assertEquals("[Moby Dick / Herman Melville, Essays / Montaigne]", rows(favourites).toString());
		waitFor(() -> paths.contains("/thumb1.png"));

		ListView list = listView(favourites);
		// ListView positions include headers, so the first favourite sits at
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		BookActivity book = TestSupport.startNext(favourites, BookActivity.class);
		assertEquals("Moby Dick", ((TextView) book.findViewById(R.id.titleView)).getText().toString());
		assertEquals("Remove from favourites", favouriteItem(book));

		assertTrue(shadowOf(favourites).clickMenuItem(R.id.action_edit));
		// Edit mode brings up the drag handles. Dragging the second row onto the first swaps them,
		// and reopening the screen shows that the new order was stored.
		drag(list, list.getHeaderViewsCount() + 1, list.getHeaderViewsCount());
		assertEquals("[Essays / Montaigne, Moby Dick / Herman Melville]", rows(favourites).toString());
		assertEquals("[Essays / Montaigne, Moby Dick / Herman Melville]", rows(openFavourites(sources)).toString());

		// The long-press listener is called directly for the second row, which is Moby Dick after
		// the swap. Dialog item 0 removes it, leaving only Essays.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> rows(favourites).size() == 1);
		assertEquals("[Essays / Montaigne]", rows(openFavourites(sources)).toString());
	}

	@Test
	public void reorderAfterRemovalsKeepsEveryFavouriteOnceInTheOrderShown() {
		for (String title : new String[] {"A", "B", "C", "D", "E"}) {
			OPDSEntry entry = new OPDSEntry();
			entry.title = title;
			// Distinct ids keep the five entries apart. No author is set, so each row's second
			// text is empty, which is why rows read "C / ".
			entry.uniqueId = "urn:" + title;
			BookFavoriteInfoRecordHelper.saveFromOPDSEntry(entry, "http://127.0.0.1:8080/catalog");
		}
		OPDSFeedSourcesActivity sources = Robolectric.buildActivity(OPDSFeedSourcesActivity.class).setup().get();
		final OPDSFavoriteFeedActivity favourites = openFavourites(sources);
		final ListView list = listView(favourites);
		// Each pass removes the current first row. After two passes A and B are gone, and the
		// waits expect 4 rows and then 3.
		for (int removed = 0; removed < 2; removed++) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			final int left = 4 - removed;
			waitFor(() -> rows(favourites).size() == left);
		}
		assertEquals("[C / , D / , E / ]", rows(favourites).toString());

		assertTrue(shadowOf(favourites).clickMenuItem(R.id.action_edit));
		// Dragging the third shown row (E) onto the second (D) gives the order C, E, D.
		drag(list, list.getHeaderViewsCount() + 2, list.getHeaderViewsCount() + 1);
		assertEquals("[C / , E / , D / ]", rows(favourites).toString());
		assertEquals("[C / , E / , D / ]", rows(openFavourites(sources)).toString());
	}

	static OPDSFavoriteFeedActivity openFavourites(OPDSFeedSourcesActivity sources) {
		assertTrue(shadowOf(sources).clickMenuItem(R.id.action_favorites));
		OPDSFavoriteFeedActivity favourites = TestSupport.startNext(sources, OPDSFavoriteFeedActivity.class);
		// The wait ends once the adapter holds more items than headers, that is, at least one
		// favourite row.
		waitFor(() -> listView(favourites).getAdapter().getCount() > listView(favourites).getHeaderViewsCount());
		return favourites;
	}

	static ListView listView(OPDSFavoriteFeedActivity favourites) {
		return ((ListFragment) favourites.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getListView();
	}

	/** The title and text of each row the list shows. */
	static List<String> rows(OPDSFavoriteFeedActivity favourites) {
		ListView list = listView(favourites);
		List<String> rows = new ArrayList<>();
		// Starts after the headers so only favourite rows are read. Each row is built by the
		// adapter with no recycled view passed in.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.titleView)).getText() + " / " + ((TextView) row.findViewById(R.id.descriptionView)).getText());
		}
		return rows;
	}

	/** Drags a row by its handle onto another row's place, as a finger does, and lets the drop finish. */
	static void drag(ListView list, int from, int to) {
		// Idling first lets the list lay out, so its children have positions to measure.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the children on screen, so the adapter position is
		// shifted by the first visible position.
		View handle = list.getChildAt(from - list.getFirstVisiblePosition()).findViewById(R.id.dragHandleView);
		int[] origin = new int[2];
		list.getLocationOnScreen(origin);
		int[] start = new int[2];
		handle.getLocationOnScreen(start);
		// The press starts at the centre of the handle.
		float x = start[0] + handle.getWidth() / 2f;
		float y = start[1] + handle.getHeight() / 2f;
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		// The drop point is a quarter of the way down the target row. For a list at screen y 0 and
		// a 100 px row with its top at 100, endY is 125.
		float endY = origin[1] + target.getTop() + target.getHeight() / 4f;
		long down = SystemClock.uptimeMillis();
		touch(list, origin, down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves spread the finger evenly toward the drop point; from y 250 to 125, each step
		// moves 12.5 px.
		for (int step = 1; step <= 10; step++) {
			touch(list, origin, down, MotionEvent.ACTION_MOVE, x, y + (endY - y) * step / 10);
		}
		touch(list, origin, down, MotionEvent.ACTION_UP, x, endY);
		// The list animates the drop, reposting itself until its time is up: let the clock run
		// task by task.
		for (int frame = 0; frame < 60; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static void touch(ListView list, int[] origin, long down, int action, float rawX, float rawY) {
		// Every event shares the same down time, so the list sees one gesture. The event is built
		// with screen coordinates, and setLocation moves it into the list's own frame by
		// subtracting the list's screen origin.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
		event.setLocation(rawX - origin[0], rawY - origin[1]);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	static String favouriteItem(BookActivity book) {
		// Reads the favourite item's title from the book's menu through BookActivityTest's menu
		// helper.
		return BookActivityTest.menu(book).findItem(R.id.action_favorite).getTitle().toString();
	}
}
