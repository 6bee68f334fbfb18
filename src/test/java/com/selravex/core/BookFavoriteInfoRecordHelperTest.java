/*
 * Saves two entries as favourites of the same catalog: one with every field filled in and one with
 * only a title and uniqueId. It reads them back, compares them field by field, then deletes one.
 * The fields are found by reflection, so a field added to OPDSEntry is checked at once unless its
 * name goes into NOT_STORED. Each value is compared as Gson JSON, so arrays, lists and objects
 * such as Link compare by content, and null compares as null.
 */
package com.selravex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selravex.core.model.AudioAcquisitionLink;
import com.selravex.core.model.Contributor;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSEntryFavoriteWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookFavoriteInfoRecordHelperTest {

	/**
	 * Has a query string and an escaped space; the test expects both back unchanged, and
	 * isBookFavorite matches on them.
	 */
	private static final String CATALOG = "http://127.0.0.1:8080/catalog?q=a%20b";

	/** The entry's fields that the favourites table has no column for. */
	private static final List<String> NOT_STORED = Arrays.asList("catalogUrl", "id", "relatedLinks");

	@Test
	public void everyStoredFieldOfAnEntrySurvivesTheFavouriteRoundTrip() throws Exception {
		OPDSEntry full = new OPDSEntry();
		// Quotes, a semicolon, a percent sign and non-ASCII letters must all come back exactly.
		full.title = "Moby-Dick; or, \"The Whale\" 100% \u00e9t\u00e9";
		full.fullEntryTitle = "Moby-Dick (full)";
		full.subText = "Herman Melville, <i>ed.</i>";
		full.summary = "It's a whale";
		full.content = "<p>Call me <b>Ishmael</b>.</p>";
		full.language = "en";
		full.rights = "<a href='http://creativecommons.org/'>Creative Commons</a>";
		full.fullEntryUrl = "http://127.0.0.1:8080/full/1";
		full.lastUpdated = "2020-01-02T03:04:05Z";
		full.uniqueId = "urn:book:1";
		full.published = "1851";
		full.price = "2.99";
		full.coverImageUrl = "http://127.0.0.1:8080/cover.png";
		full.thumbnailImageUrl = "http://127.0.0.1:8080/thumb.png";
		full.htmlLink = new Link("text/html", "http://127.0.0.1:8080/page", "Page");
		full.htmlAcquisitionLink = new Link("text/html", "http://127.0.0.1:8080/buy", "Buy Now", true);
		full.epubBookAcquisitionLink = new Link("application/epub+zip", "http://127.0.0.1:8080/b.epub", "EPUB");
		// A null link title checks that a null inside a nested object survives.
		full.mobiBookAcquisitionLink = new Link("application/x-mobipocket-ebook", "http://127.0.0.1:8080/b.mobi", null);
		full.pdfBookAcquisitionLink = new Link("application/pdf", "http://127.0.0.1:8080/b.pdf", "PDF");
		full.fb2BookAcquisitionLink = new Link("application/fb2", "http://127.0.0.1:8080/b.fb2", "FB2");
		full.cbrBookAcquisitionLink = new Link("application/x-cbr", "http://127.0.0.1:8080/b.cbr", "CBR");
		full.cbzBookAcquisitionLink = new Link("application/x-cbz", "http://127.0.0.1:8080/b.cbz", "CBZ");
		full.contentsUrl = "http://127.0.0.1:8080/contents";
		full.isSound = true;
		full.extent = 215136;
		// Has 0 and negative bytes, so the stored bytes must come back exactly, not as text.
		full.thumbnailImageBase64Data = new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, -1};
		full.coverImageBase64Data = new byte[] {1, 2, 3};
		full.categories.addAll(Arrays.asList("Fiction", "Sea stories"));
		full.authors.addAll(Arrays.asList("Herman Melville", "Anon"));
		Contributor contributor = new Contributor();
		contributor.name = "Editor";
		contributor.uri = "http://127.0.0.1:8080/editor";
		full.contributors.add(contributor);
		full.inkstoneCategories.add("Classics");
		full.inkstoneGenres.add("Adventure");
		full.inkstoneTags.add("whales");
		// The third argument is above the int limit of 2147483647, so it must be stored without
		// being cut to an int.
		full.audioAcquisitonLinks.add(new AudioAcquisitionLink("http://127.0.0.1:8080/a.mp3", "audio/mpeg", 1234567890123L));
		// Every other field keeps its default, so the comparison also checks that unset fields
		// come back unset, not filled in.
		OPDSEntry bare = new OPDSEntry();
		bare.title = "Bare";
		bare.uniqueId = "urn:book:2";

		BookFavoriteInfoRecordHelper.saveFromOPDSEntry(full, CATALOG);
		BookFavoriteInfoRecordHelper.saveFromOPDSEntry(bare, CATALOG);
		assertTrue(BookFavoriteInfoRecordHelper.isBookFavorite(full, CATALOG));
		// The same entry under another catalog URL is not a favourite, so the lookup needs both
		// the entry and the catalog.
		assertFalse(BookFavoriteInfoRecordHelper.isBookFavorite(full, "http://127.0.0.1:8080/other"));

		List<OPDSEntry> saved = BookFavoriteInfoRecordHelper.getFavoritedOPDSFeed(RuntimeEnvironment.getApplication()).opdsEntries;
		// The test expects the entries back in the order they were saved: full first, then bare.
		assertEquals(2, saved.size());
		assertSameStoredFields(full, saved.get(0));
		assertSameStoredFields(bare, saved.get(1));
		// The feed holds OPDSEntryFavoriteWrapper objects that carry the catalog URL each entry
		// was saved with.
		assertEquals(CATALOG, ((OPDSEntryFavoriteWrapper) saved.get(0)).opdsCatalogUrl);

		BookFavoriteInfoRecordHelper.deleteBookFavorite(full, CATALOG);
		assertFalse(BookFavoriteInfoRecordHelper.isBookFavorite(full, CATALOG));
		// Deleting removes only the given entry; the other favourite of the same catalog stays.
		assertTrue(BookFavoriteInfoRecordHelper.isBookFavorite(bare, CATALOG));
	}

	private static void assertSameStoredFields(OPDSEntry expected, OPDSEntry actual) throws IllegalAccessException {
		Gson gson = new Gson();
		for (Field field : OPDSEntry.class.getDeclaredFields()) {
			// Static fields are skipped, since they belong to the class and not to an entry.
			if (!Modifier.isStatic(field.getModifiers()) && !NOT_STORED.contains(field.getName())) {
				// The field name is the failure message, so a failed round trip names the field
				// that changed.
				assertEquals(field.getName(), gson.toJson(field.get(expected)), gson.toJson(field.get(actual)));
			}
		}
	}
}
