/*
 * Walks one book's life in the EbookDB library through the content provider, as the downloads and
 * the library screen use it. Records are saved through Mickey, and EbookDownloadingRecord reads a
 * per-book summary of the book's file rows. An observer on the EbookDownloading URI collects every
 * change notification, and the list is cleared before each step whose notification is checked. The
 * steps run in order on shared rows: save the book and its files, update progress, change a row
 * behind a record's back and reload it, apply batches, then delete the book with its files.
 */
package com.selravex.ebooksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.renvalio.mickeydb.Mickey;
import com.selravex.core.model.OPDSEntry;
import com.selravex.ebooksearch.EbookDBContract.Ebook;
import com.selravex.ebooksearch.EbookDBContract.EbookDownloading;
import com.selravex.ebooksearch.EbookDBContract.EbookFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The library in EbookDB, through the ContentResolver as the downloads and the library screen use it. */
@RunWith(RobolectricTestRunner.class)
public class EbookDBContentProviderTest {

	/**
	 * Catalog and file URLs here are only stored and compared, never fetched.
	 */
	private static final String CATALOG = "http://catalog.invalid/opds";

	@Test
	public void libraryRoundTrip() throws Exception {
		ContentResolver resolver = Mickey.getContentResolver();
		final List<Uri> changes = new ArrayList<>();
		// With a null Handler, onChange runs on the notifying thread, so each notified URI is
		// already in the list when save or delete returns; descendants are included.
		resolver.registerContentObserver(EbookDownloading.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		OPDSEntry entry = new OPDSEntry();
		entry.uniqueId = "urn:moby";

		// A download stores the book, then its files as they progress.
		EbookRecord book = new EbookRecord();
		book.setCatalogUrl(CATALOG);
		book.setUniqueId(entry.uniqueId);
		book.setTitle("Moby Dick");
		book.save();
		// The book is found again by the entry's uniqueId together with the catalog URL.
		assertEquals(book.getId(), EbookRecordHelper.getEbookId(entry, CATALOG));
		EbookFileRecord epub = file(book.getId(), "epub", 100, true);
		EbookFileRecord pdf = file(book.getId(), "pdf", 50, false);
		// State is 1 while only one of the two files is downloaded, and 2 once both are.
		assertEquals(1, EbookRecordHelper.getEbookState(entry, CATALOG));

		// The library's view: one row per book, with the files' mean progress.
		EbookDownloadingRecord row = EbookDownloadingRecord.get(book.getId());
		assertEquals("Moby Dick", row.getTitle());
		// The progress is the files' mean as a string: (100 + 50) / 2 = 75.
		assertEquals("75", row.getOverallProgress());
		assertEquals(1.0, row.getDownloadedFilesCount(), 0);

		// A file's progress, saved through its row URI, refreshes the library's view.
		changes.clear();
		pdf.setDownloadProgress(100);
		pdf.setDownloaded(true);
		pdf.save();
		// Saving a file row must also notify the library's EbookDownloading URI.
		assertTrue(changes.toString(), changes.contains(EbookDownloading.CONTENT_URI));
		// Both files now at 100 give (100 + 100) / 2 = 100.
		assertEquals("100", EbookDownloadingRecord.get(book.getId()).getOverallProgress());
		assertEquals(2, EbookRecordHelper.getEbookState(entry, CATALOG));

		// reload reads what another part of the app stored.
		ContentValues notDownloaded = new ContentValues();
		notDownloaded.put(EbookFile.DOWNLOADED, false);
		// The update goes straight through the resolver by row URI, so the epub record still holds
		// true until reload.
		assertEquals(1, resolver.update(EbookFile.buildUriWithId(epub.getId()), notDownloaded, null, null));
		epub.reload();
		assertFalse(epub.getDownloaded());

		// A batch is applied whole or not at all.
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		batch.add(ContentProviderOperation.newInsert(Ebook.CONTENT_URI).withValue(Ebook.TITLE, "Emma").build());
		// Only two Ebook rows would exist, not five, so this assertion fails the batch and the
		// Emma insert is rolled back, leaving the count at 1.
		batch.add(ContentProviderOperation.newAssertQuery(Ebook.CONTENT_URI).withExpectedCount(5).build());
		try {
			resolver.applyBatch(EbookDBContract.CONTENT_AUTHORITY, batch);
		} catch (OperationApplicationException expected) {
		}
		assertEquals(1, Mickey.query().count(Ebook.CONTENT_URI));
		// Without the assertion the single insert applies and returns one result.
		batch.remove(1);
		assertEquals(1, resolver.applyBatch(EbookDBContract.CONTENT_AUTHORITY, batch).length);
		assertEquals(2, Mickey.query().count(Ebook.CONTENT_URI));

		// Deleting the book from the library removes it and its files.
		changes.clear();
		// Both file rows belonged to Moby Dick, so the cascade leaves no files, and Emma is the
		// only book left.
		assertTrue(EbookRecordHelper.deleteEbook(RuntimeEnvironment.getApplication(), book.getId()));
		assertTrue(changes.contains(EbookDownloading.CONTENT_URI));
		assertNull(EbookDownloadingRecord.get(book.getId()));
		assertEquals(0, Mickey.query().count(EbookFile.CONTENT_URI));
		try (Cursor cursor = resolver.query(Ebook.CONTENT_URI, new String[] { Ebook.TITLE }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Emma", cursor.getString(0));
			assertEquals(1, cursor.getCount());
		}
	}

	private static EbookFileRecord file(long bookId, String extension, int progress, boolean downloaded) {
		EbookFileRecord file = new EbookFileRecord();
		file.setBookId(bookId);
		file.setUrl("http://catalog.invalid/moby." + extension);
		file.setExtension(extension);
		file.setDownloadProgress(progress);
		file.setDownloaded(downloaded);
		file.save();
		return file;
	}
}
