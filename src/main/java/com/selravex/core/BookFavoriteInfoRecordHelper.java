package com.selravex.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selravex.core.model.AudioAcquisitionLink;
import com.selravex.core.model.Contributor;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSEntryFavoriteWrapper;
import com.selravex.core.model.OPDSFeed;
import com.renvalio.mickeydb.Mickey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for dealing with active record database
 * 
 */
public class BookFavoriteInfoRecordHelper {
	/** Type for List of AudioAcquisitionLink */
	public static final Type arrayListOfAudioAcquisitionLinkType = new TypeToken<ArrayList<AudioAcquisitionLink>>() {
	}.getType();
	/** Type for List of Contributor */
	public static final Type arrayListOfContributorType = new TypeToken<ArrayList<Contributor>>() {
	}.getType();
	/** Type for List of Strings */
	public static final Type arrayListOfStringType = new TypeToken<ArrayList<String>>() {
	}.getType();

	/**
	 * Find out if a book is flagged as a favorite in our database
	 * 
	 * @param opdsEntry
	 *            The OPDSEntry to search for
	 * @param opdsCatalogUrl
	 *            The catalog URL to search for
	 * @return True if book is found as a favorite, otherwise false
	 */
	public static boolean isBookFavorite(OPDSEntry opdsEntry, String opdsCatalogUrl) {
		// A null entry returns false without querying; a null catalog URL is still passed into the
		// query.
		return opdsEntry != null ? Mickey.query()
				.expr(MainDBContract.BookFavoriteInfo.UNIQUE_ID, " = ", opdsEntry.uniqueId)
				.and()
				.expr(MainDBContract.BookFavoriteInfo.CATALOG_URL, " = ", opdsCatalogUrl)
				.exists(MainDBContract.BookFavoriteInfo.CONTENT_URI) : false;
	}

	/**
	 * Delete a favorite OPDSEntry if it currently exists in our database
	 * 
	 * @param opdsEntry
	 *            The OPDSEntry we want to delete
	 * @param opdsCatalogUrl
	 *            The catalog link that the favorited item came from
	 */
	public static void deleteBookFavorite(OPDSEntry opdsEntry, String opdsCatalogUrl) {
		// Unlike isBookFavorite, a null opdsEntry throws NullPointerException here before any
		// query.
		Mickey.query()
				.expr(MainDBContract.BookFavoriteInfo.UNIQUE_ID, " = ", opdsEntry.uniqueId)
				.and()
				.expr(MainDBContract.BookFavoriteInfo.CATALOG_URL, " = ", opdsCatalogUrl)
				.delete(MainDBContract.BookFavoriteInfo.CONTENT_URI);
	}

	/**
	 * Convert an OPDSEntry object to an BookFavoriteInfo object and save the
	 * favorite in our database
	 * 
	 * @param opdsEntry
	 *            The OPDSEntry object to save as a favorite
	 * @param opdsCatalogUrl
	 *            The opds catalog url that the opds entry came from
	 */
	public static void saveFromOPDSEntry(OPDSEntry opdsEntry, String opdsCatalogUrl) {
		// The lock is a shared static object, so saves through this method run one at a time and
		// the sort order read below cannot interleave with another save. Other code that
		// synchronizes on the same Type object also contends for it.
		synchronized (arrayListOfAudioAcquisitionLinkType) {
			final BookFavoriteInfoRecord record = new BookFavoriteInfoRecord();
			final Gson gson = new Gson();

			// Any failure is printed and swallowed, and the caller gets no signal. Nothing is
			// saved if the failure comes before save().
			try {
				record.setCatalogUrl(opdsCatalogUrl);
				record.setTitle(opdsEntry.title);
				record.setFullEntryTitle(opdsEntry.fullEntryTitle);
				record.setSubtext(opdsEntry.subText);
				record.setLanguage(opdsEntry.language);
				record.setSummary(opdsEntry.summary);
				record.setContent(opdsEntry.content);
				record.setRights(opdsEntry.rights);
				record.setFullEntryURL(opdsEntry.fullEntryUrl);
				record.setLastUpdated(opdsEntry.lastUpdated);
				record.setUniqueId(opdsEntry.uniqueId);
				record.setPublished(opdsEntry.published);
				record.setPrice(opdsEntry.price);
				record.setThumbnailImageURL(opdsEntry.thumbnailImageUrl);
				record.setCoverImageURL(opdsEntry.coverImageUrl);
				// These link fields and the list fields below are stored as strings produced by
				// gson. createOPDSEntry reads them back with parseLinkFromJson, parseArray and
				// parseStringArray, so a field added on one side needs its pair on the other.
				record.setHtmlAcquisitionURL(gson.toJson(opdsEntry.htmlAcquisitionLink));
				record.setEpubBookAcquisitionURL(gson.toJson(opdsEntry.epubBookAcquisitionLink));
				record.setMobiBookAcquisitionURL(gson.toJson(opdsEntry.mobiBookAcquisitionLink));
				record.setCbrBookAcquisitionURL(gson.toJson(opdsEntry.cbrBookAcquisitionLink));
				record.setCbzBookAcquisitionURL(gson.toJson(opdsEntry.cbzBookAcquisitionLink));
				record.setPdfBookAcquisitionURL(gson.toJson(opdsEntry.pdfBookAcquisitionLink));
				record.setFb2BookAcquisitionURL(gson.toJson(opdsEntry.fb2BookAcquisitionLink));
				record.setHtmlURL(gson.toJson(opdsEntry.htmlLink));
				record.setContentsUrl(opdsEntry.contentsUrl);
				record.setIsSound(opdsEntry.isSound);
				record.setExtent(opdsEntry.extent);
				record.setAudioAcquisitonLinks(gson.toJson(opdsEntry.audioAcquisitonLinks));
				record.setContributors(gson.toJson(opdsEntry.contributors));
				record.setCategories(gson.toJson(opdsEntry.categories));
				record.setInkstoneCategories(gson.toJson(opdsEntry.inkstoneCategories));
				record.setInkstoneGenres(gson.toJson(opdsEntry.inkstoneGenres));
				record.setInkstoneTags(gson.toJson(opdsEntry.inkstoneTags));
				record.setAuthors(gson.toJson(opdsEntry.authors));
				record.setThumbnailImageBase64Data(opdsEntry.thumbnailImageBase64Data);
				record.setCoverImageBase64Data(opdsEntry.coverImageBase64Data);
				// The next sort order follows the highest one stored (0 for the first favourite), so
				// it stays unique after earlier favourites were removed.
				record.setSortOrder(Mickey.query().firstLong(MainDBContract.BookFavoriteInfo.CONTENT_URI, "max(" + MainDBContract.BookFavoriteInfo.SORT_ORDER + ") + 1"));
				// Runs only after every field, including sortOrder, is set.
				record.save();
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Convert a BookFavoriteInfoRecord to an OPDSEntryFavoriteWrapper
	 * 
	 * @param bookFavoriteInfoRecord
	 *            BookFavoriteInfoRecord object to convert
	 * @return OPDSEntryFavoriteWrapper created from BookFavoriteInfoRecord
	 */
	public static OPDSEntryFavoriteWrapper createOPDSEntry(BookFavoriteInfoRecord bookFavoriteInfoRecord) {
		// Mirror of saveFromOPDSEntry. Any read or parse failure makes the whole conversion return
		// null rather than a partly filled wrapper.
		final OPDSEntryFavoriteWrapper opdsEntryFavoriteWrapper = new OPDSEntryFavoriteWrapper();
		final Gson gson = new Gson();

		try {
			opdsEntryFavoriteWrapper.title = bookFavoriteInfoRecord.getTitle();
			opdsEntryFavoriteWrapper.fullEntryTitle = bookFavoriteInfoRecord.getFullEntryTitle();
			opdsEntryFavoriteWrapper.subText = bookFavoriteInfoRecord.getSubtext();
			opdsEntryFavoriteWrapper.language = bookFavoriteInfoRecord.getLanguage();
			opdsEntryFavoriteWrapper.summary = bookFavoriteInfoRecord.getSummary();
			opdsEntryFavoriteWrapper.content = bookFavoriteInfoRecord.getContent();
			opdsEntryFavoriteWrapper.rights = bookFavoriteInfoRecord.getRights();
			opdsEntryFavoriteWrapper.fullEntryUrl = bookFavoriteInfoRecord.getFullEntryURL();
			opdsEntryFavoriteWrapper.lastUpdated = bookFavoriteInfoRecord.getLastUpdated();
			opdsEntryFavoriteWrapper.uniqueId = bookFavoriteInfoRecord.getUniqueId();
			opdsEntryFavoriteWrapper.published = bookFavoriteInfoRecord.getPublished();
			opdsEntryFavoriteWrapper.price = bookFavoriteInfoRecord.getPrice();
			opdsEntryFavoriteWrapper.thumbnailImageUrl = bookFavoriteInfoRecord.getThumbnailImageURL();
			opdsEntryFavoriteWrapper.coverImageUrl = bookFavoriteInfoRecord.getCoverImageURL();
			opdsEntryFavoriteWrapper.htmlAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getHtmlAcquisitionURL());
			opdsEntryFavoriteWrapper.epubBookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getEpubBookAcquisitionURL());
			opdsEntryFavoriteWrapper.mobiBookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getMobiBookAcquisitionURL());
			opdsEntryFavoriteWrapper.cbrBookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getCbrBookAcquisitionURL());
			opdsEntryFavoriteWrapper.cbzBookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getCbzBookAcquisitionURL());
			opdsEntryFavoriteWrapper.pdfBookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getPdfBookAcquisitionURL());
			opdsEntryFavoriteWrapper.fb2BookAcquisitionLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getFb2BookAcquisitionURL());
			opdsEntryFavoriteWrapper.htmlLink = parseLinkFromJson(gson, bookFavoriteInfoRecord.getHtmlURL());
			opdsEntryFavoriteWrapper.contentsUrl = bookFavoriteInfoRecord.getContentsUrl();
			opdsEntryFavoriteWrapper.isSound = bookFavoriteInfoRecord.getIsSound();
			// The long column is narrowed to int, and values outside the int range wrap; for
			// example, 4294967297 becomes 1.
			opdsEntryFavoriteWrapper.extent = (int)bookFavoriteInfoRecord.getExtent();
			// Each list is read with the TypeToken type that matches its element class.
			opdsEntryFavoriteWrapper.audioAcquisitonLinks = parseArray(gson, bookFavoriteInfoRecord.getAudioAcquisitonLinks(), AudioAcquisitionLink.class, arrayListOfAudioAcquisitionLinkType);
			opdsEntryFavoriteWrapper.contributors = parseArray(gson, bookFavoriteInfoRecord.getContributors(), Contributor.class, arrayListOfContributorType);
			opdsEntryFavoriteWrapper.categories = parseStringArray(gson, bookFavoriteInfoRecord.getCategories());
			opdsEntryFavoriteWrapper.inkstoneCategories = parseStringArray(gson, bookFavoriteInfoRecord.getInkstoneCategories());
			opdsEntryFavoriteWrapper.inkstoneGenres = parseStringArray(gson, bookFavoriteInfoRecord.getInkstoneGenres());
			opdsEntryFavoriteWrapper.inkstoneTags = parseStringArray(gson, bookFavoriteInfoRecord.getInkstoneTags());
			opdsEntryFavoriteWrapper.authors = parseStringArray(gson, bookFavoriteInfoRecord.getAuthors());
			opdsEntryFavoriteWrapper.thumbnailImageBase64Data = bookFavoriteInfoRecord.getThumbnailImageBase64Data();
			opdsEntryFavoriteWrapper.coverImageBase64Data = bookFavoriteInfoRecord.getCoverImageBase64Data();
			// favoriteId carries the row id, which the plain OPDSEntry fields have no place for.
			opdsEntryFavoriteWrapper.favoriteId = bookFavoriteInfoRecord.getId();
			opdsEntryFavoriteWrapper.opdsCatalogUrl = bookFavoriteInfoRecord.getCatalogUrl();
		}
		catch (Throwable error) {
			error.printStackTrace();

			return null;
		}

		return opdsEntryFavoriteWrapper;
	}
	
	/**
	 * Return a list of OPDSEntry objects, parsed from where we have them as
	 * favorites
	 * 
	 * @return List of OPDSEntry
	 */
	private static List<OPDSEntry> getOPDSEntriesFromFavorites() {
		// get all the favorites
		List<BookFavoriteInfoRecord> favoritedEntries = Mickey.query().select(MainDBContract.BookFavoriteInfo.CONTENT_URI, MainDBContract.BookFavoriteInfo.SORT_ORDER);

		// list for holding our OPDSEntry objects
		List<OPDSEntry> opdsEntryList = new ArrayList<OPDSEntry>();

		// loop through our list creating and adding our OPDSEntry object
		for (BookFavoriteInfoRecord favoritedEntry : favoritedEntries) {
			// createOPDSEntry returns null on failure, so this list can hold null entries.
			opdsEntryList.add(createOPDSEntry(favoritedEntry));
		}

		return opdsEntryList;
	}
	
	/**
	 * Get a feed object that contains all of the favorited OPDSEntry objects
	 * 
	 * @param context The calling activity/service/context
	 * @return OPDSFeed containing all the favorited OPDSEntry objects
	 */
	public static OPDSFeed getFavoritedOPDSFeed(Context context) {
		// create and return the OPDSFeed
		OPDSFeed opdsFeed = new OPDSFeed();
		opdsFeed.opdsEntries = getOPDSEntriesFromFavorites();

		return opdsFeed;
	}

	/**
	 * Convert from JSON to a Link object
	 * 
	 * @param gson The GSON library
	 * @param json The JSON to parse
	 * @return Link object parsed from JSON
	 */
	private static Link parseLinkFromJson(Gson gson, String json) {
		// Link.class is enough here because Link is not a generic type.
		return gson.fromJson(json, Link.class);
	}

	/**
	 * Convert from JSON to a String array
	 * 
	 * @param gson The GSON library
	 * @param json The JSON to parse
	 * @return String arraylist parsed from JSON
	 */
	public static ArrayList<String> parseStringArray(Gson gson, String json) {
		return parseArray(gson, json, String.class, arrayListOfStringType);
	}

	/**
	 * Generic method to parse a JSON AND return an ArrayList of objects
	 * 
	 * @param gson The GSON library
	 * @param json The JSON to parse
	 * @param clazz The class object to return
	 * @param typeToConvertTo The class type we are converting to
	 * @return ArrayList of objects parsed from JSON
	 */
	public static <T> ArrayList<T> parseArray(Gson gson, String json, Class<T> clazz, Type typeToConvertTo) {
		// typeToConvertTo must describe ArrayList<T>, like the TypeToken types above. Those types
		// keep the element type that erasure drops from ArrayList.class. The result is returned as
		// ArrayList<T> without a checked cast.
		return gson.fromJson(json, typeToConvertTo);
	}
}
