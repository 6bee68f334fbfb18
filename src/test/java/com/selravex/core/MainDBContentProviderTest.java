/*
 * Exercises the favourites table end to end through Mickey's ContentResolver. It saves, checks and
 * lists favourites with the record helper, reorders rows in one batch that notifies no one, and
 * checks that a failing batch is rolled back. It then updates one row by its item URI and deletes
 * a favourite by entry and catalog. A ContentObserver on the table URI collects every change URI
 * into a list, which the test clears between steps so each check sees only that step's
 * notifications. The steps depend on one another, because the row ids read after the two saves
 * feed the reorder, type check and title update.
 */
package com.selravex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.renvalio.mickeydb.Mickey;
import com.selravex.core.MainDBContract.BookFavoriteInfo;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSEntryFavoriteWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Favourites in MainDB, through the ContentResolver as the book and favourites screens use it. */
@RunWith(RobolectricTestRunner.class)
public class MainDBContentProviderTest {

	/**
	 * Serves only as the catalog key for saves, lookups and deletes; .invalid is a reserved
	 * top-level domain that never resolves.
	 */
	private static final String CATALOG = "http://catalog.invalid/opds";

	@Test
	public void favouritesRoundTrip() throws Exception {
		ContentResolver resolver = Mickey.getContentResolver();
		// The observer is registered before the first save so both inserts are counted.
		List<Uri> changes = observe(resolver, BookFavoriteInfo.CONTENT_URI);

		// The book screen's star: each save takes the next sort order.
		BookFavoriteInfoRecordHelper.saveFromOPDSEntry(entry("urn:a", "Alpha"), CATALOG);
		BookFavoriteInfoRecordHelper.saveFromOPDSEntry(entry("urn:b", "Beta"), CATALOG);
		// Two saves must give exactly two notifications, one per insert.
		assertEquals(2, changes.size());
		// The lookup matches on both unique id and catalog, and passes no title. The same id under
		// another catalog is not a favourite.
		assertTrue(BookFavoriteInfoRecordHelper.isBookFavorite(entry("urn:a", null), CATALOG));
		assertFalse(BookFavoriteInfoRecordHelper.isBookFavorite(entry("urn:a", null), "http://other.invalid/"));
		// Listing follows sort order: Alpha was saved first, so it took the lower order and comes
		// first.
		assertEquals("[Alpha, Beta]", favourites().toString());
		// Each listed entry is an OPDSEntryFavoriteWrapper carrying its row id. Index 0 is Alpha
		// and 1 is Beta, by the assertion above.
		long alpha = ((OPDSEntryFavoriteWrapper) BookFavoriteInfoRecordHelper.getFavoritedOPDSFeed(null).opdsEntries.get(0)).favoriteId;
		long beta = ((OPDSEntryFavoriteWrapper) BookFavoriteInfoRecordHelper.getFavoritedOPDSFeed(null).opdsEntries.get(1)).favoriteId;
		// An id-appended table URI resolves to the single-item MIME type.
		assertEquals(BookFavoriteInfo.ITEM_CONTENT_TYPE, resolver.getType(ContentUris.withAppendedId(BookFavoriteInfo.CONTENT_URI, alpha)));

		// The favourites screen's drag: one batch of row updates that notify no one.
		changes.clear();
		// Swaps the two rows: Beta gets order 0 and Alpha gets 1, so the list reads Beta, Alpha.
		ArrayList<ContentProviderOperation> reorder = new ArrayList<>();
		reorder.add(sortOrder(beta, 0));
		reorder.add(sortOrder(alpha, 1));
		resolver.applyBatch(MainDBContract.CONTENT_AUTHORITY, reorder);
		// Nothing is observed, because every operation URI carries mickey_notify=false.
		assertTrue(changes.isEmpty());
		assertEquals("[Beta, Alpha]", favourites().toString());

		// A batch that fails midway stores nothing.
		ArrayList<ContentProviderOperation> failing = new ArrayList<>();
		failing.add(sortOrder(alpha, 0));
		// Only two rows exist, so this assertion expecting 5 makes applyBatch throw after the
		// first update has run. The catch is empty because only the stored state is checked
		// afterwards.
		failing.add(ContentProviderOperation.newAssertQuery(BookFavoriteInfo.CONTENT_URI).withExpectedCount(5).build());
		try {
			resolver.applyBatch(MainDBContract.CONTENT_AUTHORITY, failing);
		} catch (Exception expected) {
		}
		// The order is unchanged. Had the first update stayed, Alpha and Beta would both hold
		// order 0.
		assertEquals("[Beta, Alpha]", favourites().toString());

		// An update of one row notifies that row.
		ContentValues title = new ContentValues();
		title.put(BookFavoriteInfo.TITLE, "Alpha 2");
		Uri alphaUri = ContentUris.withAppendedId(BookFavoriteInfo.CONTENT_URI, alpha);
		// An update through the item URI with no selection changes exactly one row.
		assertEquals(1, resolver.update(alphaUri, title, null, null));
		// The list was cleared before the reorder and neither batch notified, so the row URI is
		// the only entry.
		assertEquals("[" + alphaUri + "]", changes.toString());
		// A query on the item URI returns just that row, projected to the title column.
		try (Cursor cursor = resolver.query(alphaUri, new String[] { BookFavoriteInfo.TITLE }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Alpha 2", cursor.getString(0));
		}

		// Unstarring deletes the row.
		changes.clear();
		// The delete is keyed by unique id and catalog, like the lookup, so the title can be null.
		BookFavoriteInfoRecordHelper.deleteBookFavorite(entry("urn:a", null), CATALOG);
		// A delete notifies the table URI, not the row's item URI.
		assertEquals("[" + BookFavoriteInfo.CONTENT_URI + "]", changes.toString());
		assertFalse(BookFavoriteInfoRecordHelper.isBookFavorite(entry("urn:a", null), CATALOG));
		assertEquals("[Beta]", favourites().toString());
	}

	/**
	 * Builds an entry with only the unique id and title set; the helper calls here key on the id.
	 */
	private static OPDSEntry entry(String uniqueId, String title) {
		OPDSEntry entry = new OPDSEntry();
		entry.uniqueId = uniqueId;
		entry.title = title;
		return entry;
	}

	/**
	 * Titles in the order getFavoritedOPDSFeed returns them, so a list's toString shows the sort
	 * order.
	 */
	private static List<String> favourites() {
		List<String> titles = new ArrayList<>();
		for (OPDSEntry entry : BookFavoriteInfoRecordHelper.getFavoritedOPDSFeed(null).opdsEntries) {
			titles.add(entry.title);
		}
		return titles;
	}

	/** The update the favourites screen sends for a moved row. */
	private static ContentProviderOperation sortOrder(long id, int order) {
		// Builds the item URI (table URI plus id) with mickey_notify=false, which is what keeps
		// the reorder batch silent.
		return ContentProviderOperation.newUpdate(BookFavoriteInfo.CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
				.appendQueryParameter("mickey_notify", String.valueOf(false)).build())
				.withValue(BookFavoriteInfo.SORT_ORDER, order).build();
	}

	/**
	 * The list is filled by the observer and read by the test, so callers clear it between steps.
	 */
	private static List<Uri> observe(ContentResolver resolver, Uri uri) {
		final List<Uri> changes = new ArrayList<>();
		// With notifyForDescendants set, item URIs under the table URI are reported too. A null
		// Handler makes onChange run on the thread that dispatches the change instead of being
		// posted.
		resolver.registerContentObserver(uri, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri changed) {
				changes.add(changed);
			}
		});
		return changes;
	}
}
