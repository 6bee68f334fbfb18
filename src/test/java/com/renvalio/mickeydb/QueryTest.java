/*
 * Checks Query through Mickey.query() against the EbookFile source: how expressions bind their
 * values, what the first* helpers return when no row matches, and when update and delete notify
 * observers. Before each test, storeTwoFiles saves two rows: bookId 7 with url O'Brien.epub,
 * downloaded; and bookId 8 with url x.pdf, not downloaded.
 */
package com.renvalio.mickeydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import com.selravex.ebooksearch.EbookDBContract.EbookFile;
import com.selravex.ebooksearch.EbookFileRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The selection rules of Query, on the library's EbookFile rows. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	private static final Uri FILES = EbookFile.CONTENT_URI;
	private long epub;

	@Before
	public void storeTwoFiles() {
		// Keeps the id taken from the insert URI, to find this row by _id later.
		epub = file(7, "O'Brien.epub", true).getId();
		file(8, "x.pdf", false);
	}

	@Test
	public void expressionsAreJoinedWithAndAndBindTheirValues() {
		// true binds "1" and matches the downloaded row 7; the same query with false binds "0" and
		// matches nothing.
		assertEquals(1, Mickey.query().expr("bookId", " = ", 7L).and().expr("downloaded", " = ", true).count(FILES));
		assertEquals(0, Mickey.query().expr("bookId", " = ", 7L).and().expr("downloaded", " = ", false).count(FILES));
		// false binds "0", and LIKE compares it as text with the 0 stored for x.pdf.
		assertEquals("x.pdf", Mickey.query().expr("downloaded", " LIKE ", false).firstString(FILES, "url"));
		// A value is a parameter: quotes in it are plain text.
		assertEquals(7, Mickey.query().expr("url", " = ", "O'Brien.epub").firstLong(FILES, "bookId"));
		// The whole string is one bound value, so it matches only a url spelled exactly like it,
		// and no row has one.
		assertFalse(Mickey.query().expr("url", " = ", "x' OR '1'='1").exists(FILES));
		assertTrue(Mickey.query().expr("_id", " = ", epub).firstBoolean(FILES, "downloaded"));

		// bookId DESC puts row 8 (x.pdf) first and row 7 second; the records are built by the
		// factory of the source behind FILES.
		List<EbookFileRecord> files = Mickey.query().expr("bookId", " > ", 0L).select(FILES, "bookId DESC");
		assertEquals(2, files.size());
		assertEquals("x.pdf", files.get(0).getUrl());
		assertEquals(epub, files.get(1).getId());
	}

	@Test
	public void firstValuesWhenNoRowMatches() {
		// One Query is reused for every call, because running it does not clear its selection or
		// arguments.
		Query none = Mickey.query().expr("bookId", " = ", 99L);
		assertNull(none.firstString(FILES, "url"));
		assertEquals(0, none.firstLong(FILES, "bookId"));
		assertFalse(none.firstBoolean(FILES, "downloaded"));
		assertFalse(none.exists(FILES));
		assertTrue(none.select(FILES).isEmpty());
	}

	@Test
	public void updateAndDeleteNotifyUnlessToldNot() {
		final List<Uri> changes = new ArrayList<>();
		// true also delivers changes to row URIs under FILES.
		Mickey.getContentResolver().registerContentObserver(FILES, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		ContentValues progress = new ContentValues();
		progress.put("downloadProgress", 40);
		// With notify false, the URI gets mickey_notify=false, and the provider returns before
		// notifying.
		assertEquals(1, Mickey.query().expr("bookId", " = ", 8L).update(FILES, progress, false));
		assertEquals(1, Mickey.query().expr("bookId", " = ", 7L).delete(FILES, false));
		assertTrue(changes.isEmpty());
		assertEquals(40, Mickey.query().expr("bookId", " = ", 8L).firstLong(FILES, "downloadProgress"));

		assertEquals(1, Mickey.query().expr("bookId", " = ", 8L).update(FILES, progress, true));
		assertEquals(1, Mickey.query().expr("bookId", " = ", 8L).delete(FILES));
		assertEquals(2, changes.size());
		// A Query with no expressions has a null selection, so it counts every row, and both rows
		// are gone.
		assertEquals(0, Mickey.query().count(FILES));
	}

	/**
	 * save inserts, because a new record's id is 0, and then sets the id from the returned URI.
	 */
	private static EbookFileRecord file(long bookId, String url, boolean downloaded) {
		EbookFileRecord file = new EbookFileRecord();
		file.setBookId(bookId);
		file.setUrl(url);
		file.setDownloaded(downloaded);
		file.save();
		return file;
	}
}
