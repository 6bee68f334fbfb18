/*
 * Tests how OPDSParser turns Atom feeds into the model the catalog screens use. Each feed is the
 * shared namespace head plus a test body and a closing tag, parsed with CATALOG as the base, so
 * every relative href shows how it is resolved. The first test covers entry kinds: navigation,
 * book with acquisitions and images, and plain HTML link. The second covers paging, both kinds of
 * search link, facet groups and the default-facets link, and Java serialization of the parsed
 * feed. It also covers the OpenSearchDescriptionParser choosing among Url templates.
 */
package com.selravex.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFacet;
import com.selravex.core.model.OPDSFacets;
import com.selravex.core.model.OPDSFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** The parser's rules that browsing, paging, search and facets rest on. */
@RunWith(RobolectricTestRunner.class)
public class OPDSParserTest {

	private static final String CATALOG = "http://books.example/opds/root.xml";
	/**
	 * Declares every namespace once, so test bodies can use dc, opds, thr and opensearch prefixes
	 * without repeating them.
	 */
	private static final String HEAD = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\""
			+ " xmlns:opds=\"http://opds-spec.org/2010/catalog\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\""
			+ " xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">";

	private static OPDSFeed parse(String xml) throws Exception {
		// The feed is closed here, so callers pass only the feed's children.
		return new OPDSParser(RuntimeEnvironment.getApplication()).parseOPDSFeed(CATALOG, HEAD + xml + "</feed>");
	}

	@Test
	public void entryKindsWithTheirLinksMadeAbsolute() throws Exception {
		// Three arbitrary bytes, Base64-encoded into a data: URI; the parser must decode them back
		// into thumbnailImageBase64Data and set no thumbnail URL.
		byte[] png = {1, 2, 3};
		OPDSFeed feed = parse("<title> Root </title>"
				+ "<entry><title>Fiction</title><link rel=\"subsection\" type=\"application/atom+xml;profile=opds-catalog\" href=\"fiction.xml\"/></entry>"
				+ "<entry><title>Moby Dick + Notes</title><author><name>Herman Melville</name></author><author><name>Editor</name></author>"
				+ "<dc:language>en</dc:language>"
				+ "<link rel=\"alternate\" type=\"application/atom+xml;type=entry;profile=opds-catalog\" href=\"/entries/1\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"../books/1.epub\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition/buy\" type=\"application/pdf\" href=\"/buy/1\"/>"
				+ "<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"image/png\" href=\"data:image/png;base64,"
				+ Base64.encodeToString(png, Base64.NO_WRAP) + "\"/>"
				+ "<link rel=\"http://opds-spec.org/image\" type=\"image/jpeg\" href=\"covers/1.jpg\"/></entry>"
				+ "<entry><title>Shop</title><link type=\"text/html\" href=\"http://shop.example/\"/></entry>");

		// The title's surrounding spaces are trimmed, " Root " becoming "Root".
		assertEquals("Root", feed.title);
		List<OPDSEntry> entries = feed.opdsEntries;
		assertEquals(3, entries.size());

		OPDSEntry fiction = entries.get(0);
		// A subsection link makes a navigation entry: it has a catalog URL but no acquisition or
		// full-entry link.
		assertEquals("http://books.example/opds/fiction.xml", fiction.catalogUrl);
		assertNull(fiction.epubBookAcquisitionLink);
		assertNull(fiction.fullEntryUrl);

		OPDSEntry book = entries.get(1);
		assertEquals("Moby Dick + Notes", book.title);
		// The alternate link whose type names an OPDS entry becomes the full-entry URL, resolved
		// against the host root.
		assertEquals("http://books.example/entries/1", book.fullEntryUrl);
		assertNull(book.catalogUrl);
		assertEquals("http://books.example/books/1.epub", book.epubBookAcquisitionLink.href);
		// Only the plain acquisition relation counts, so the /acquisition/buy PDF link leaves the
		// PDF acquisition empty.
		assertNull("a buy link is no acquisition", book.pdfBookAcquisitionLink);
		assertArrayEquals(png, book.thumbnailImageBase64Data);
		assertNull(book.thumbnailImageUrl);
		assertEquals("http://books.example/opds/covers/1.jpg", book.coverImageUrl);
		// Several authors are joined with ", " into the subtitle.
		assertEquals("Herman Melville, Editor", book.subText);
		assertEquals("en", book.language);

		// A link of type text/html with no rel is kept as the entry's HTML link, already absolute.
		assertEquals("http://shop.example/", entries.get(2).htmlLink.href);
	}

	@Test
	public void nextPageSearchTemplatesAndFacets() throws Exception {
		// Shared opening of each facet link; each use appends its href and attributes.
		String facet = "<link rel=\"http://opds-spec.org/facet\" type=\"application/atom+xml\" ";
		// The &amp; in the template's href must come out as a single & in the parsed template.
		OPDSFeed feed = parse("<title>Root</title><opensearch:itemsPerPage>20</opensearch:itemsPerPage>"
				+ "<link rel=\"next\" type=\"application/atom+xml;profile=opds-catalog\" href=\"root.xml?page=2\"/>"
				+ "<link rel=\"search\" type=\"application/opensearchdescription+xml\" href=\"/osd.xml\"/>"
				+ "<link rel=\"search\" type=\"application/atom+xml\" href=\"http://search.example/s?q={searchTerms}&amp;p={startPage?}\"/>"
				+ facet + "href=\"root.xml?lang=en\" title=\"English\" opds:facetGroup=\"Language\" opds:activeFacet=\"true\" thr:count=\"12\"/>"
				+ facet + "href=\"root.xml\" title=\"All\" opds:facetGroup=\"Language\" is:defaultFacet=\"true\"/>"
				+ facet + "href=\"root.xml?sort=new\" title=\"Newest\" opds:facetGroup=\"Sort\"/>"
				+ facet + "href=\"root.xml?clear\" title=\"Clear all\" opds:facetGroup=\"Language\" is:defaultFacetsLink=\"true\"/>"
				+ facet + "href=\"root.xml?x\" title=\"No group\"/>");

		assertEquals("http://books.example/opds/root.xml?page=2", feed.moreEntriesUrl);
		assertEquals(20, feed.itemsPerPage);
		assertEquals("http://books.example/osd.xml", feed.openSearchDescriptionUrl);
		assertEquals("http://search.example/s?q={searchTerms}&p={startPage?}", feed.searchUrlStringTemplate);

		OPDSFacets facets = feed.facets;
		// Two groups result: the link without a facetGroup joins none, and the defaultFacetsLink
		// one becomes facets.defaultFacet instead of a third Language member.
		assertEquals(2, facets.facetGroupCount());
		assertTrue(facets.isAnyFacetActive);
		List<OPDSFacet> language = facets.facetGroups.get("Language");
		assertEquals(2, language.size());
		assertEquals("http://books.example/opds/root.xml?lang=en", language.get(0).url);
		assertTrue(language.get(0).isActive);
		// thr:count="12" is parsed into the int 12.
		assertEquals(12, language.get(0).thrCount);
		assertTrue(language.get(1).isDefault);
		assertEquals("Newest", facets.facetGroups.get("Sort").get(0).title);
		assertEquals("http://books.example/opds/root.xml?clear", facets.defaultFacet.url);

		// the feed a screen saves for a restored process keeps its facets
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		new ObjectOutputStream(saved).writeObject(feed);
		OPDSFeed restored = (OPDSFeed) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
		assertEquals(2, restored.facets.facetGroupCount());
		assertEquals("Newest", restored.facets.facetGroups.get("Sort").get(0).title);

		// a relative template is made absolute and keeps its braces; a description gives the Atom one
		assertEquals("http://books.example/search?q={searchTerms}", parse(
				"<link rel=\"search\" type=\"application/atom+xml\" href=\"/search?q={searchTerms}\"/>").searchUrlStringTemplate);
		// Of three Url elements, the text/html one is passed over and the result is the atom+xml
		// template with the opds-catalog profile, not the later plain atom+xml one.
		assertEquals("http://books.example/s?q={searchTerms}", new OpenSearchDescriptionParser().parseOpenSearchTemplate(
				"<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">"
						+ "<Url type=\"text/html\" template=\"http://books.example/web?q={searchTerms}\"/>"
						+ "<Url type=\"application/atom+xml;profile=opds-catalog\" template=\"http://books.example/s?q={searchTerms}\"/>"
						+ "<Url type=\"application/atom+xml\" template=\"http://books.example/other\"/></OpenSearchDescription>"));
	}
}
