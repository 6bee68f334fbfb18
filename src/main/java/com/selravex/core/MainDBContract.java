/*
 * Defines the contract for the favourites table: its authority, content URIs, MIME types, column
 * names and a builder for row values. The authority is resolved once when the class loads, and the
 * base URI, table URI and view map are derived from it in declaration order. Deletes go straight
 * through the resolver from Mickey.getContentResolver(), while the builder gathers column values
 * for a target URI.
 */
package com.selravex.core;

import android.net.Uri;
import android.provider.BaseColumns;

import com.renvalio.mickeydb.AbstractValuesBuilder;
import com.renvalio.mickeydb.Mickey;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainDBContract {
	 /**
	  * Computed first, because every URI below is built from it.
	  */
	 public static final String CONTENT_AUTHORITY = initAuthority();
	 /**
	  * Starts from a built-in default, then looks up MainDBContentProviderAuthority by name and
	  * reads its CONTENT_AUTHORITY through reflection; get(null) works because that field is
	  * static. If the class or field is missing or inaccessible, the default stays. With the class
	  * shown here the result is com.selravex.ebooksearch.maindb.
	  */
	 private static String initAuthority() {
		 String authority = "com.selravex.core.maindb";
		 try {				
			Class<?> clazz = MainDBContract.class.getClassLoader().loadClass("com.selravex.core.MainDBContentProviderAuthority"); 
			Field authorityField = clazz.getDeclaredField("CONTENT_AUTHORITY");
			authority = authorityField.get(null).toString();
		 } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			 // use default
		}
		 
		 return authority;
	 }
	 
	 /**
	  * Must stay below CONTENT_AUTHORITY and above the static block: static fields initialise in
	  * textual order, and BookFavoriteInfo.CONTENT_URI reads this value when the block first
	  * touches that class.
	  */
	 public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	 
	 /**
	  * Maps a table's collection URI to the URIs of views that read from it; the provider's
	  * getRelatedUris looks entries up here.
	  */
	 static Map<Uri, Set<Uri>> REFERENCING_VIEWS;
	 
	 static {
		 // Once filled, the map is wrapped as unmodifiable, so later code can read it but not
		 // change it.
		 Map<Uri, Set<Uri>> srcToViews = new HashMap<Uri, Set<Uri>>();
		 srcToViews.put(BookFavoriteInfo.CONTENT_URI, BookFavoriteInfo.VIEW_URIS);
		REFERENCING_VIEWS = Collections.unmodifiableMap(srcToViews);
	 }
	 
	/**
	 * No instances; every member is static.
	 */
	private MainDBContract() {
	}
	
	/**
	 * BaseColumns adds the standard _ID and _COUNT names next to the table's own columns, so all
	 * of them are reachable as BookFavoriteInfo.X.
	 */
	public static class BookFavoriteInfo implements BaseColumns, BookFavoriteInfoColumns {
		/**
		 * Directory type for the whole table and item type for one row; the provider serves them
		 * for route codes 0 and 1.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.maindb.BookFavoriteInfo";
		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.maindb.BookFavoriteInfo";
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(AbstractMainDBOpenHelper.Sources.BOOK_FAVORITE_INFO).build();
		
		/**
		 * Empty, because no view reads from this table, so REFERENCING_VIEWS gives an empty set
		 * for CONTENT_URI.
		 */
		static final Set<Uri> VIEW_URIS = Collections.unmodifiableSet(new HashSet<Uri>());
		
		/**
		 * Appends the id as a path segment. For example, 42 gives .../BookFavoriteInfo/42, which
		 * the provider's # pattern maps to route code 1.
		 */
		public static Uri buildUriWithId(long id) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}
		
		/**
		 * Passes no selection, so it asks the provider to delete every row, and returns the count
		 * the resolver reports.
		 */
		public static int delete() {
			return Mickey.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		/**
		 * Uses the same table URI, with a caller-supplied WHERE clause and the arguments for its ?
		 * placeholders.
		 */
		public static int delete(String where, String selectionArgs[]) {
			return Mickey.getContentResolver().delete(CONTENT_URI, where, selectionArgs);
		}
		
		/**
		 * Collects column values one setter at a time; each setter stores its value under the
		 * column name and returns this, so calls can be chained. The constructors are private, so
		 * instances come only from newBuilder.
		 */
		public static class Builder extends AbstractValuesBuilder {
			/**
			 * Targets a caller-given URI, such as one from buildUriWithId, instead of the table
			 * URI.
			 */
			private Builder(Uri ub) {
				super(Mickey.getAppContext(), ub);
			}
			
			private Builder() {
				super(Mickey.getAppContext(), CONTENT_URI);
			}
			public Builder setCatalogUrl(String catalogUrl) {
				mValues.put(CATALOG_URL, catalogUrl);
				return this;
			}
			public Builder setTitle(String title) {
				mValues.put(TITLE, title);
				return this;
			}
			public Builder setFullEntryTitle(String fullEntryTitle) {
				mValues.put(FULL_ENTRY_TITLE, fullEntryTitle);
				return this;
			}
			public Builder setSubtext(String subtext) {
				mValues.put(SUBTEXT, subtext);
				return this;
			}
			public Builder setLanguage(String language) {
				mValues.put(LANGUAGE, language);
				return this;
			}
			public Builder setSummary(String summary) {
				mValues.put(SUMMARY, summary);
				return this;
			}
			public Builder setContent(String content) {
				mValues.put(CONTENT, content);
				return this;
			}
			public Builder setRights(String rights) {
				mValues.put(RIGHTS, rights);
				return this;
			}
			public Builder setFullEntryURL(String fullEntryURL) {
				mValues.put(FULL_ENTRY_U_R_L, fullEntryURL);
				return this;
			}
			public Builder setLastUpdated(String lastUpdated) {
				mValues.put(LAST_UPDATED, lastUpdated);
				return this;
			}
			public Builder setUniqueId(String uniqueId) {
				mValues.put(UNIQUE_ID, uniqueId);
				return this;
			}
			public Builder setPublished(String published) {
				mValues.put(PUBLISHED, published);
				return this;
			}
			public Builder setPrice(String price) {
				mValues.put(PRICE, price);
				return this;
			}
			public Builder setThumbnailImageURL(String thumbnailImageURL) {
				mValues.put(THUMBNAIL_IMAGE_U_R_L, thumbnailImageURL);
				return this;
			}
			public Builder setCoverImageURL(String coverImageURL) {
				mValues.put(COVER_IMAGE_U_R_L, coverImageURL);
				return this;
			}
			public Builder setHtmlAcquisitionURL(String htmlAcquisitionURL) {
				mValues.put(HTML_ACQUISITION_U_R_L, htmlAcquisitionURL);
				return this;
			}
			public Builder setEpubBookAcquisitionURL(String epubBookAcquisitionURL) {
				mValues.put(EPUB_BOOK_ACQUISITION_U_R_L, epubBookAcquisitionURL);
				return this;
			}
			public Builder setMobiBookAcquisitionURL(String mobiBookAcquisitionURL) {
				mValues.put(MOBI_BOOK_ACQUISITION_U_R_L, mobiBookAcquisitionURL);
				return this;
			}
			public Builder setCbrBookAcquisitionURL(String cbrBookAcquisitionURL) {
				mValues.put(CBR_BOOK_ACQUISITION_U_R_L, cbrBookAcquisitionURL);
				return this;
			}
			public Builder setCbzBookAcquisitionURL(String cbzBookAcquisitionURL) {
				mValues.put(CBZ_BOOK_ACQUISITION_U_R_L, cbzBookAcquisitionURL);
				return this;
			}
			public Builder setPdfBookAcquisitionURL(String pdfBookAcquisitionURL) {
				mValues.put(PDF_BOOK_ACQUISITION_U_R_L, pdfBookAcquisitionURL);
				return this;
			}
			public Builder setFb2BookAcquisitionURL(String fb2BookAcquisitionURL) {
				mValues.put(FB2_BOOK_ACQUISITION_U_R_L, fb2BookAcquisitionURL);
				return this;
			}
			public Builder setHtmlURL(String htmlURL) {
				mValues.put(HTML_U_R_L, htmlURL);
				return this;
			}
			public Builder setContentsUrl(String contentsUrl) {
				mValues.put(CONTENTS_URL, contentsUrl);
				return this;
			}
			/**
			 * Non-string columns keep their Java type: boolean here, long for extent and
			 * sortOrder, and byte arrays for the image data.
			 */
			public Builder setIsSound(boolean isSound) {
				mValues.put(IS_SOUND, isSound);
				return this;
			}
			public Builder setExtent(long extent) {
				mValues.put(EXTENT, extent);
				return this;
			}
			public Builder setAudioAcquisitonLinks(String audioAcquisitonLinks) {
				mValues.put(AUDIO_ACQUISITON_LINKS, audioAcquisitonLinks);
				return this;
			}
			public Builder setContributors(String contributors) {
				mValues.put(CONTRIBUTORS, contributors);
				return this;
			}
			public Builder setCategories(String categories) {
				mValues.put(CATEGORIES, categories);
				return this;
			}
			public Builder setInkstoneCategories(String inkstoneCategories) {
				mValues.put(INKSTONE_CATEGORIES, inkstoneCategories);
				return this;
			}
			public Builder setInkstoneGenres(String inkstoneGenres) {
				mValues.put(INKSTONE_GENRES, inkstoneGenres);
				return this;
			}
			public Builder setInkstoneTags(String inkstoneTags) {
				mValues.put(INKSTONE_TAGS, inkstoneTags);
				return this;
			}
			public Builder setAuthors(String authors) {
				mValues.put(AUTHORS, authors);
				return this;
			}
			public Builder setThumbnailImageBase64Data(byte[] thumbnailImageBase64Data) {
				mValues.put(THUMBNAIL_IMAGE_BASE64_DATA, thumbnailImageBase64Data);
				return this;
			}
			public Builder setCoverImageBase64Data(byte[] coverImageBase64Data) {
				mValues.put(COVER_IMAGE_BASE64_DATA, coverImageBase64Data);
				return this;
			}
			/**
			 * BookFavoriteInfoRecordHelper sets this to one more than the current maximum, so a
			 * new favourite sorts after all existing ones.
			 */
			public Builder setSortOrder(long sortOrder) {
				mValues.put(SORT_ORDER, sortOrder);
				return this;
			}
		}
		
		public static Builder newBuilder() {
			return new Builder();
		}
		
		public static Builder newBuilder(Uri ub) {
			return new Builder(ub);
		}
	}
	
	/**
	 * Clears every table in the contract; since BookFavoriteInfo is the only table, this is a
	 * single delete.
	 */
	public static void deleteAll() {
		BookFavoriteInfo.delete();
	}

	/**
	 * Column names as stored. Constants spelt with U_R_L map to names ending in URL; for example,
	 * COVER_IMAGE_U_R_L is coverImageURL.
	 */
	interface BookFavoriteInfoColumns {
		public static final String CATALOG_URL = "catalogUrl";
		public static final String TITLE = "title";
		public static final String FULL_ENTRY_TITLE = "fullEntryTitle";
		public static final String SUBTEXT = "subtext";
		public static final String LANGUAGE = "language";
		public static final String SUMMARY = "summary";
		public static final String CONTENT = "content";
		public static final String RIGHTS = "rights";
		public static final String FULL_ENTRY_U_R_L = "fullEntryURL";
		public static final String LAST_UPDATED = "lastUpdated";
		public static final String UNIQUE_ID = "uniqueId";
		public static final String PUBLISHED = "published";
		public static final String PRICE = "price";
		public static final String THUMBNAIL_IMAGE_U_R_L = "thumbnailImageURL";
		public static final String COVER_IMAGE_U_R_L = "coverImageURL";
		public static final String HTML_ACQUISITION_U_R_L = "htmlAcquisitionURL";
		public static final String EPUB_BOOK_ACQUISITION_U_R_L = "epubBookAcquisitionURL";
		public static final String MOBI_BOOK_ACQUISITION_U_R_L = "mobiBookAcquisitionURL";
		public static final String CBR_BOOK_ACQUISITION_U_R_L = "cbrBookAcquisitionURL";
		public static final String CBZ_BOOK_ACQUISITION_U_R_L = "cbzBookAcquisitionURL";
		public static final String PDF_BOOK_ACQUISITION_U_R_L = "pdfBookAcquisitionURL";
		public static final String FB2_BOOK_ACQUISITION_U_R_L = "fb2BookAcquisitionURL";
		public static final String HTML_U_R_L = "htmlURL";
		public static final String CONTENTS_URL = "contentsUrl";
		public static final String IS_SOUND = "isSound";
		public static final String EXTENT = "extent";
		public static final String AUDIO_ACQUISITON_LINKS = "audioAcquisitonLinks";
		public static final String CONTRIBUTORS = "contributors";
		public static final String CATEGORIES = "categories";
		public static final String INKSTONE_CATEGORIES = "inkstoneCategories";
		public static final String INKSTONE_GENRES = "inkstoneGenres";
		public static final String INKSTONE_TAGS = "inkstoneTags";
		public static final String AUTHORS = "authors";
		public static final String THUMBNAIL_IMAGE_BASE64_DATA = "thumbnailImageBase64Data";
		public static final String COVER_IMAGE_BASE64_DATA = "coverImageBase64Data";
		public static final String SORT_ORDER = "sortOrder";
	}
}
