/*
 * Holds one row of the table reached through MainDBContract.BookFavoriteInfo.CONTENT_URI as an
 * object that can be loaded from a cursor, edited, turned into a values builder for writing back,
 * and passed between components as a Parcelable. Each of the 36 data fields has its own dirty
 * flag; every setter raises it, and createBuilder copies only flagged fields into the contract's
 * builder, so the built values hold just what changed. Loading goes through fromCursor, which
 * fills fields through the setters and then clears every flag with makeDirty(false). The column
 * order in PROJECTION, Indices, setPropertiesFromCursor, the parcel constructor and writeToParcel
 * must all stay in step, since each relies on position rather than name.
 */
package com.selravex.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvalio.mickeydb.AbstractValuesBuilder;
import com.renvalio.mickeydb.ActiveRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.Mickey;
import com.renvalio.mickeydb.util.Closeables;

/**
 * Extends the library's ActiveRecord and passes it the same content URI from both constructors;
 * the row id is kept by the base class and is only reached here through setId and getId, so it has
 * no field or dirty flag of its own.
 */
public class BookFavoriteInfoRecord extends ActiveRecord implements Parcelable {
	/**
	 * Returns the single shared factory; records it creates come from fromCursor, so they start
	 * with every dirty flag cleared.
	 */
	public static ActiveRecordFactory<BookFavoriteInfoRecord> getFactory() {
		return sFactory;
	}

	/**
	 * Hands the base class the same PROJECTION array used for queries, so rows it reads arrive in
	 * the column order that setPropertiesFromCursor expects.
	 */
	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * Factory that reports PROJECTION and the same content URI used by get, and builds each record
	 * through fromCursor; changing its projection without changing the index-based reads below
	 * would put values into the wrong fields.
	 */
	private static ActiveRecordFactory<BookFavoriteInfoRecord> sFactory = new ActiveRecordFactory<BookFavoriteInfoRecord>() {
		@Override
		public BookFavoriteInfoRecord create(Cursor cursor) {
			return BookFavoriteInfoRecord.fromCursor(cursor);
		}

		@Override
		public String[] getProjection() {
			return PROJECTION;
		}

		@Override
		public Uri getContentUri() {
			return MainDBContract.BookFavoriteInfo.CONTENT_URI;
		}
	};

	// Columns:
	private String mCatalogUrl;
	private String mTitle;
	private String mFullEntryTitle;
	private String mSubtext;
	private String mLanguage;
	private String mSummary;
	private String mContent;
	private String mRights;
	private String mFullEntryURL;
	private String mLastUpdated;
	private String mUniqueId;
	private String mPublished;
	private String mPrice;
	private String mThumbnailImageURL;
	private String mCoverImageURL;
	private String mHtmlAcquisitionURL;
	private String mEpubBookAcquisitionURL;
	private String mMobiBookAcquisitionURL;
	private String mCbrBookAcquisitionURL;
	private String mCbzBookAcquisitionURL;
	private String mPdfBookAcquisitionURL;
	private String mFb2BookAcquisitionURL;
	private String mHtmlURL;
	private String mContentsUrl;
	/**
	 * Stored as an integer in both the cursor and the parcel; it is turned back into a boolean by
	 * testing for a value above zero.
	 */
	private boolean mIsSound;
	private long mExtent;
	private String mAudioAcquisitonLinks;
	private String mContributors;
	private String mCategories;
	private String mInkstoneCategories;
	private String mInkstoneGenres;
	private String mInkstoneTags;
	private String mAuthors;
	/**
	 * Both image fields are byte arrays read from blob columns and parcelled with writeByteArray;
	 * a null array is written as null and read back as null.
	 */
	private byte[] mThumbnailImageBase64Data;
	private byte[] mCoverImageBase64Data;
	/**
	 * Last column, at position 36 in PROJECTION and Indices.
	 */
	private long mSortOrder;

	// Dirty flags:
	private boolean mCatalogUrlDirty;
	/**
	 * One flag per data field, 36 in all, and none for the id; the order here is the order used in
	 * the parcel's flag array and in makeDirty.
	 */
	private boolean mTitleDirty;
	private boolean mFullEntryTitleDirty;
	private boolean mSubtextDirty;
	private boolean mLanguageDirty;
	private boolean mSummaryDirty;
	private boolean mContentDirty;
	private boolean mRightsDirty;
	private boolean mFullEntryURLDirty;
	private boolean mLastUpdatedDirty;
	private boolean mUniqueIdDirty;
	private boolean mPublishedDirty;
	private boolean mPriceDirty;
	private boolean mThumbnailImageURLDirty;
	private boolean mCoverImageURLDirty;
	private boolean mHtmlAcquisitionURLDirty;
	private boolean mEpubBookAcquisitionURLDirty;
	private boolean mMobiBookAcquisitionURLDirty;
	private boolean mCbrBookAcquisitionURLDirty;
	private boolean mCbzBookAcquisitionURLDirty;
	private boolean mPdfBookAcquisitionURLDirty;
	private boolean mFb2BookAcquisitionURLDirty;
	private boolean mHtmlURLDirty;
	private boolean mContentsUrlDirty;
	private boolean mIsSoundDirty;
	private boolean mExtentDirty;
	private boolean mAudioAcquisitonLinksDirty;
	private boolean mContributorsDirty;
	private boolean mCategoriesDirty;
	private boolean mInkstoneCategoriesDirty;
	private boolean mInkstoneGenresDirty;
	private boolean mInkstoneTagsDirty;
	private boolean mAuthorsDirty;
	private boolean mThumbnailImageBase64DataDirty;
	private boolean mCoverImageBase64DataDirty;
	private boolean mSortOrderDirty;

	/**
	 * Cursor positions for each column of PROJECTION, from _ID at 0 to SORT_ORDER at 36;
	 * setPropertiesFromCursor uses bare numbers equal to these, so both must change together.
	 */
	public interface Indices {
		public static final int _ID = 0;
		public static final int CATALOG_URL = 1;
		public static final int TITLE = 2;
		public static final int FULL_ENTRY_TITLE = 3;
		public static final int SUBTEXT = 4;
		public static final int LANGUAGE = 5;
		public static final int SUMMARY = 6;
		public static final int CONTENT = 7;
		public static final int RIGHTS = 8;
		public static final int FULL_ENTRY_U_R_L = 9;
		public static final int LAST_UPDATED = 10;
		public static final int UNIQUE_ID = 11;
		public static final int PUBLISHED = 12;
		public static final int PRICE = 13;
		public static final int THUMBNAIL_IMAGE_U_R_L = 14;
		public static final int COVER_IMAGE_U_R_L = 15;
		public static final int HTML_ACQUISITION_U_R_L = 16;
		public static final int EPUB_BOOK_ACQUISITION_U_R_L = 17;
		public static final int MOBI_BOOK_ACQUISITION_U_R_L = 18;
		public static final int CBR_BOOK_ACQUISITION_U_R_L = 19;
		public static final int CBZ_BOOK_ACQUISITION_U_R_L = 20;
		public static final int PDF_BOOK_ACQUISITION_U_R_L = 21;
		public static final int FB2_BOOK_ACQUISITION_U_R_L = 22;
		public static final int HTML_U_R_L = 23;
		public static final int CONTENTS_URL = 24;
		public static final int IS_SOUND = 25;
		public static final int EXTENT = 26;
		public static final int AUDIO_ACQUISITON_LINKS = 27;
		public static final int CONTRIBUTORS = 28;
		public static final int CATEGORIES = 29;
		public static final int INKSTONE_CATEGORIES = 30;
		public static final int INKSTONE_GENRES = 31;
		public static final int INKSTONE_TAGS = 32;
		public static final int AUTHORS = 33;
		public static final int THUMBNAIL_IMAGE_BASE64_DATA = 34;
		public static final int COVER_IMAGE_BASE64_DATA = 35;
		public static final int SORT_ORDER = 36;
	}

	/**
	 * Column list for every query of this record; entry i matches Indices value i, so
	 * PROJECTION[Indices.TITLE] is "title". Adding a column anywhere but the end shifts every
	 * later position and must be mirrored in Indices and setPropertiesFromCursor.
	 */
	public static String[] PROJECTION = new String[] {
			"_id", 
			"catalogUrl", 
			"title", 
			"fullEntryTitle", 
			"subtext", 
			"language", 
			"summary", 
			"content", 
			"rights", 
			"fullEntryURL", 
			"lastUpdated", 
			"uniqueId", 
			"published", 
			"price", 
			"thumbnailImageURL", 
			"coverImageURL", 
			"htmlAcquisitionURL", 
			"epubBookAcquisitionURL", 
			"mobiBookAcquisitionURL", 
			"cbrBookAcquisitionURL", 
			"cbzBookAcquisitionURL", 
			"pdfBookAcquisitionURL", 
			"fb2BookAcquisitionURL", 
			"htmlURL", 
			"contentsUrl", 
			"isSound", 
			"extent", 
			"audioAcquisitonLinks", 
			"contributors", 
			"categories", 
			"inkstoneCategories", 
			"inkstoneGenres", 
			"inkstoneTags", 
			"authors", 
			"thumbnailImageBase64Data", 
			"coverImageBase64Data", 
			"sortOrder", 
	};

	// Accessors:
	public void setCatalogUrl(String catalogUrl) {
		// Each setter stores the value and raises the field's flag without comparing to the old
		// value, so setting title to the string it already holds still puts title into the next
		// builder.
		mCatalogUrl = catalogUrl;
		mCatalogUrlDirty = true;
	}

	/**
	 * Getters return the field as held, with no check of whether it was loaded, so a new record
	 * returns null, false or 0.
	 */
	public String getCatalogUrl() {
		return mCatalogUrl;
	}

	public void setTitle(String title) {
		mTitle = title;
		mTitleDirty = true;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setFullEntryTitle(String fullEntryTitle) {
		mFullEntryTitle = fullEntryTitle;
		mFullEntryTitleDirty = true;
	}

	public String getFullEntryTitle() {
		return mFullEntryTitle;
	}

	public void setSubtext(String subtext) {
		mSubtext = subtext;
		mSubtextDirty = true;
	}

	public String getSubtext() {
		return mSubtext;
	}

	public void setLanguage(String language) {
		mLanguage = language;
		mLanguageDirty = true;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setSummary(String summary) {
		mSummary = summary;
		mSummaryDirty = true;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setContent(String content) {
		mContent = content;
		mContentDirty = true;
	}

	public String getContent() {
		return mContent;
	}

	public void setRights(String rights) {
		mRights = rights;
		mRightsDirty = true;
	}

	public String getRights() {
		return mRights;
	}

	public void setFullEntryURL(String fullEntryURL) {
		mFullEntryURL = fullEntryURL;
		mFullEntryURLDirty = true;
	}

	public String getFullEntryURL() {
		return mFullEntryURL;
	}

	public void setLastUpdated(String lastUpdated) {
		mLastUpdated = lastUpdated;
		mLastUpdatedDirty = true;
	}

	public String getLastUpdated() {
		return mLastUpdated;
	}

	public void setUniqueId(String uniqueId) {
		mUniqueId = uniqueId;
		mUniqueIdDirty = true;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	public void setPublished(String published) {
		mPublished = published;
		mPublishedDirty = true;
	}

	public String getPublished() {
		return mPublished;
	}

	public void setPrice(String price) {
		mPrice = price;
		mPriceDirty = true;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		mThumbnailImageURL = thumbnailImageURL;
		mThumbnailImageURLDirty = true;
	}

	public String getThumbnailImageURL() {
		return mThumbnailImageURL;
	}

	public void setCoverImageURL(String coverImageURL) {
		mCoverImageURL = coverImageURL;
		mCoverImageURLDirty = true;
	}

	public String getCoverImageURL() {
		return mCoverImageURL;
	}

	public void setHtmlAcquisitionURL(String htmlAcquisitionURL) {
		mHtmlAcquisitionURL = htmlAcquisitionURL;
		mHtmlAcquisitionURLDirty = true;
	}

	public String getHtmlAcquisitionURL() {
		return mHtmlAcquisitionURL;
	}

	public void setEpubBookAcquisitionURL(String epubBookAcquisitionURL) {
		mEpubBookAcquisitionURL = epubBookAcquisitionURL;
		mEpubBookAcquisitionURLDirty = true;
	}

	public String getEpubBookAcquisitionURL() {
		return mEpubBookAcquisitionURL;
	}

	public void setMobiBookAcquisitionURL(String mobiBookAcquisitionURL) {
		mMobiBookAcquisitionURL = mobiBookAcquisitionURL;
		mMobiBookAcquisitionURLDirty = true;
	}

	public String getMobiBookAcquisitionURL() {
		return mMobiBookAcquisitionURL;
	}

	public void setCbrBookAcquisitionURL(String cbrBookAcquisitionURL) {
		mCbrBookAcquisitionURL = cbrBookAcquisitionURL;
		mCbrBookAcquisitionURLDirty = true;
	}

	public String getCbrBookAcquisitionURL() {
		return mCbrBookAcquisitionURL;
	}

	public void setCbzBookAcquisitionURL(String cbzBookAcquisitionURL) {
		mCbzBookAcquisitionURL = cbzBookAcquisitionURL;
		mCbzBookAcquisitionURLDirty = true;
	}

	public String getCbzBookAcquisitionURL() {
		return mCbzBookAcquisitionURL;
	}

	public void setPdfBookAcquisitionURL(String pdfBookAcquisitionURL) {
		mPdfBookAcquisitionURL = pdfBookAcquisitionURL;
		mPdfBookAcquisitionURLDirty = true;
	}

	public String getPdfBookAcquisitionURL() {
		return mPdfBookAcquisitionURL;
	}

	public void setFb2BookAcquisitionURL(String fb2BookAcquisitionURL) {
		mFb2BookAcquisitionURL = fb2BookAcquisitionURL;
		mFb2BookAcquisitionURLDirty = true;
	}

	public String getFb2BookAcquisitionURL() {
		return mFb2BookAcquisitionURL;
	}

	public void setHtmlURL(String htmlURL) {
		mHtmlURL = htmlURL;
		mHtmlURLDirty = true;
	}

	public String getHtmlURL() {
		return mHtmlURL;
	}

	public void setContentsUrl(String contentsUrl) {
		mContentsUrl = contentsUrl;
		mContentsUrlDirty = true;
	}

	public String getContentsUrl() {
		return mContentsUrl;
	}

	/**
	 * Raises the flag for isSound; the builder receives the boolean itself, while the parcel
	 * stores it as 1 or 0.
	 */
	public void setIsSound(boolean isSound) {
		mIsSound = isSound;
		mIsSoundDirty = true;
	}

	public boolean getIsSound() {
		return mIsSound;
	}

	/**
	 * Holds a plain long; a new record starts at 0 until a cursor or setter fills it.
	 */
	public void setExtent(long extent) {
		mExtent = extent;
		mExtentDirty = true;
	}

	public long getExtent() {
		return mExtent;
	}

	public void setAudioAcquisitonLinks(String audioAcquisitonLinks) {
		mAudioAcquisitonLinks = audioAcquisitonLinks;
		mAudioAcquisitonLinksDirty = true;
	}

	public String getAudioAcquisitonLinks() {
		return mAudioAcquisitonLinks;
	}

	public void setContributors(String contributors) {
		mContributors = contributors;
		mContributorsDirty = true;
	}

	public String getContributors() {
		return mContributors;
	}

	public void setCategories(String categories) {
		mCategories = categories;
		mCategoriesDirty = true;
	}

	public String getCategories() {
		return mCategories;
	}

	public void setInkstoneCategories(String inkstoneCategories) {
		mInkstoneCategories = inkstoneCategories;
		mInkstoneCategoriesDirty = true;
	}

	public String getInkstoneCategories() {
		return mInkstoneCategories;
	}

	public void setInkstoneGenres(String inkstoneGenres) {
		mInkstoneGenres = inkstoneGenres;
		mInkstoneGenresDirty = true;
	}

	public String getInkstoneGenres() {
		return mInkstoneGenres;
	}

	public void setInkstoneTags(String inkstoneTags) {
		mInkstoneTags = inkstoneTags;
		mInkstoneTagsDirty = true;
	}

	public String getInkstoneTags() {
		return mInkstoneTags;
	}

	public void setAuthors(String authors) {
		mAuthors = authors;
		mAuthorsDirty = true;
	}

	public String getAuthors() {
		return mAuthors;
	}

	/**
	 * Keeps the caller's array reference rather than a copy, so later changes made to that array
	 * change this record without raising the flag again.
	 */
	public void setThumbnailImageBase64Data(byte[] thumbnailImageBase64Data) {
		mThumbnailImageBase64Data = thumbnailImageBase64Data;
		mThumbnailImageBase64DataDirty = true;
	}

	/**
	 * Returns the held array itself; writing into it changes the record's data but leaves the
	 * dirty flag as it was.
	 */
	public byte[] getThumbnailImageBase64Data() {
		return mThumbnailImageBase64Data;
	}

	public void setCoverImageBase64Data(byte[] coverImageBase64Data) {
		mCoverImageBase64Data = coverImageBase64Data;
		mCoverImageBase64DataDirty = true;
	}

	public byte[] getCoverImageBase64Data() {
		return mCoverImageBase64Data;
	}

	/**
	 * Sort order is a long column read with getLong at position 36 and written last among the
	 * values in the parcel.
	 */
	public void setSortOrder(long sortOrder) {
		mSortOrder = sortOrder;
		mSortOrderDirty = true;
	}

	public long getSortOrder() {
		return mSortOrder;
	}

	/**
	 * Creates an empty record for a new row: fields are null, false or 0 and every flag is false,
	 * so until a setter runs, createBuilder yields a builder with nothing set.
	 */
	public BookFavoriteInfoRecord() {
		super(MainDBContract.BookFavoriteInfo.CONTENT_URI);
	}

	// Parcelable implementation:
	public static final Parcelable.Creator<BookFavoriteInfoRecord> CREATOR = new Parcelable.Creator<BookFavoriteInfoRecord>() {
		// Delegates to the package-private parcel constructor, which reads values in the exact
		// order writeToParcel wrote them.
		public BookFavoriteInfoRecord createFromParcel(Parcel in) {
			return new BookFavoriteInfoRecord(in);
		}

		// Returns an array of nulls of the requested size, as the Parcelable contract expects for
		// typed arrays.
		public BookFavoriteInfoRecord[] newArray(int size) {
			return new BookFavoriteInfoRecord[size];
		}
	};

	/**
	 * Rebuilds a record from a parcel made by writeToParcel. Reads must follow the write order
	 * field for field, because a parcel has no names; reading one string too few would shift every
	 * later value into the wrong field or read a long as a string.
	 */
	BookFavoriteInfoRecord(Parcel in) {
		super(MainDBContract.BookFavoriteInfo.CONTENT_URI);
		// The id is the first value written, so it is read first and set on the base class.
		setId(in.readLong());
		mCatalogUrl = in.readString();
		mTitle = in.readString();
		mFullEntryTitle = in.readString();
		mSubtext = in.readString();
		mLanguage = in.readString();
		mSummary = in.readString();
		mContent = in.readString();
		mRights = in.readString();
		mFullEntryURL = in.readString();
		mLastUpdated = in.readString();
		mUniqueId = in.readString();
		mPublished = in.readString();
		mPrice = in.readString();
		mThumbnailImageURL = in.readString();
		mCoverImageURL = in.readString();
		mHtmlAcquisitionURL = in.readString();
		mEpubBookAcquisitionURL = in.readString();
		mMobiBookAcquisitionURL = in.readString();
		mCbrBookAcquisitionURL = in.readString();
		mCbzBookAcquisitionURL = in.readString();
		mPdfBookAcquisitionURL = in.readString();
		mFb2BookAcquisitionURL = in.readString();
		mHtmlURL = in.readString();
		mContentsUrl = in.readString();
		// Written as 1 or 0 by writeToParcel; any positive int reads back as true.
		mIsSound = in.readInt() > 0 ? true : false;
		mExtent = in.readLong();
		mAudioAcquisitonLinks = in.readString();
		mContributors = in.readString();
		mCategories = in.readString();
		mInkstoneCategories = in.readString();
		mInkstoneGenres = in.readString();
		mInkstoneTags = in.readString();
		mAuthors = in.readString();
		// createByteArray returns null when writeByteArray was given null, so a missing image
		// stays missing across the parcel.
		mThumbnailImageBase64Data = in.createByteArray();
		mCoverImageBase64Data = in.createByteArray();
		mSortOrder = in.readLong();

		// The size must equal the 36 flags written; readBooleanArray throws when the stored length
		// differs, so adding a field means changing this size, the array in writeToParcel and the
		// assignments below together.
		boolean[] dirtyFlags = new boolean[36];
		in.readBooleanArray(dirtyFlags);
		int dirtyIndex = 0;
		// Flags come back in the order they were packed, so a parcelled record keeps its pending
		// changes: a record whose only setter call was setTitle arrives with only mTitleDirty
		// true.
		mCatalogUrlDirty = dirtyFlags[dirtyIndex++];
		mTitleDirty = dirtyFlags[dirtyIndex++];
		mFullEntryTitleDirty = dirtyFlags[dirtyIndex++];
		mSubtextDirty = dirtyFlags[dirtyIndex++];
		mLanguageDirty = dirtyFlags[dirtyIndex++];
		mSummaryDirty = dirtyFlags[dirtyIndex++];
		mContentDirty = dirtyFlags[dirtyIndex++];
		mRightsDirty = dirtyFlags[dirtyIndex++];
		mFullEntryURLDirty = dirtyFlags[dirtyIndex++];
		mLastUpdatedDirty = dirtyFlags[dirtyIndex++];
		mUniqueIdDirty = dirtyFlags[dirtyIndex++];
		mPublishedDirty = dirtyFlags[dirtyIndex++];
		mPriceDirty = dirtyFlags[dirtyIndex++];
		mThumbnailImageURLDirty = dirtyFlags[dirtyIndex++];
		mCoverImageURLDirty = dirtyFlags[dirtyIndex++];
		mHtmlAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mEpubBookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mMobiBookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mCbrBookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mCbzBookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mPdfBookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mFb2BookAcquisitionURLDirty = dirtyFlags[dirtyIndex++];
		mHtmlURLDirty = dirtyFlags[dirtyIndex++];
		mContentsUrlDirty = dirtyFlags[dirtyIndex++];
		mIsSoundDirty = dirtyFlags[dirtyIndex++];
		mExtentDirty = dirtyFlags[dirtyIndex++];
		mAudioAcquisitonLinksDirty = dirtyFlags[dirtyIndex++];
		mContributorsDirty = dirtyFlags[dirtyIndex++];
		mCategoriesDirty = dirtyFlags[dirtyIndex++];
		mInkstoneCategoriesDirty = dirtyFlags[dirtyIndex++];
		mInkstoneGenresDirty = dirtyFlags[dirtyIndex++];
		mInkstoneTagsDirty = dirtyFlags[dirtyIndex++];
		mAuthorsDirty = dirtyFlags[dirtyIndex++];
		mThumbnailImageBase64DataDirty = dirtyFlags[dirtyIndex++];
		mCoverImageBase64DataDirty = dirtyFlags[dirtyIndex++];
		mSortOrderDirty = dirtyFlags[dirtyIndex++];
	}

	/**
	 * Returns 0 because the parcel holds only strings, numbers, byte arrays and booleans, with no
	 * file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The id goes first so that the parcel constructor can read it before the fields.
		out.writeLong(getId());
		out.writeString(mCatalogUrl);
		out.writeString(mTitle);
		out.writeString(mFullEntryTitle);
		out.writeString(mSubtext);
		out.writeString(mLanguage);
		out.writeString(mSummary);
		out.writeString(mContent);
		out.writeString(mRights);
		out.writeString(mFullEntryURL);
		out.writeString(mLastUpdated);
		out.writeString(mUniqueId);
		out.writeString(mPublished);
		out.writeString(mPrice);
		out.writeString(mThumbnailImageURL);
		out.writeString(mCoverImageURL);
		out.writeString(mHtmlAcquisitionURL);
		out.writeString(mEpubBookAcquisitionURL);
		out.writeString(mMobiBookAcquisitionURL);
		out.writeString(mCbrBookAcquisitionURL);
		out.writeString(mCbzBookAcquisitionURL);
		out.writeString(mPdfBookAcquisitionURL);
		out.writeString(mFb2BookAcquisitionURL);
		out.writeString(mHtmlURL);
		out.writeString(mContentsUrl);
		// Booleans are written as an int, 1 for true and 0 for false, matching the read that tests
		// for a value above zero.
		out.writeInt(mIsSound ? 1 : 0);
		out.writeLong(mExtent);
		out.writeString(mAudioAcquisitonLinks);
		out.writeString(mContributors);
		out.writeString(mCategories);
		out.writeString(mInkstoneCategories);
		out.writeString(mInkstoneGenres);
		out.writeString(mInkstoneTags);
		out.writeString(mAuthors);
		// Byte arrays may be null; writeByteArray records that, and createByteArray on the other
		// side returns null.
		out.writeByteArray(mThumbnailImageBase64Data);
		out.writeByteArray(mCoverImageBase64Data);
		out.writeLong(mSortOrder);

		// Packs the 36 flags in field order into one array, which the constructor unpacks by the
		// same running index.
		boolean[] dirtyFlags = new boolean[] { 
			mCatalogUrlDirty,
			mTitleDirty,
			mFullEntryTitleDirty,
			mSubtextDirty,
			mLanguageDirty,
			mSummaryDirty,
			mContentDirty,
			mRightsDirty,
			mFullEntryURLDirty,
			mLastUpdatedDirty,
			mUniqueIdDirty,
			mPublishedDirty,
			mPriceDirty,
			mThumbnailImageURLDirty,
			mCoverImageURLDirty,
			mHtmlAcquisitionURLDirty,
			mEpubBookAcquisitionURLDirty,
			mMobiBookAcquisitionURLDirty,
			mCbrBookAcquisitionURLDirty,
			mCbzBookAcquisitionURLDirty,
			mPdfBookAcquisitionURLDirty,
			mFb2BookAcquisitionURLDirty,
			mHtmlURLDirty,
			mContentsUrlDirty,
			mIsSoundDirty,
			mExtentDirty,
			mAudioAcquisitonLinksDirty,
			mContributorsDirty,
			mCategoriesDirty,
			mInkstoneCategoriesDirty,
			mInkstoneGenresDirty,
			mInkstoneTagsDirty,
			mAuthorsDirty,
			mThumbnailImageBase64DataDirty,
			mCoverImageBase64DataDirty,
			mSortOrderDirty,
		};
		// Written after every value, so it is read last in the constructor.
		out.writeBooleanArray(dirtyFlags);
	}

	/**
	 * Builds the contract's values builder with only dirty fields. For example, after fromCursor
	 * and then setTitle("A") and setExtent(5), only title and extent are placed in the builder and
	 * every other column is left out; a record that has had makeDirty(true) gets all 36 fields.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		// A fresh builder is made on each call, so flags are read at call time and nothing carries
		// over between calls.
		MainDBContract.BookFavoriteInfo.Builder builder = MainDBContract.BookFavoriteInfo.newBuilder();

		if (mCatalogUrlDirty) {
			builder.setCatalogUrl(mCatalogUrl);
		}

		if (mTitleDirty) {
			builder.setTitle(mTitle);
		}

		if (mFullEntryTitleDirty) {
			builder.setFullEntryTitle(mFullEntryTitle);
		}

		if (mSubtextDirty) {
			builder.setSubtext(mSubtext);
		}

		if (mLanguageDirty) {
			builder.setLanguage(mLanguage);
		}

		if (mSummaryDirty) {
			builder.setSummary(mSummary);
		}

		if (mContentDirty) {
			builder.setContent(mContent);
		}

		if (mRightsDirty) {
			builder.setRights(mRights);
		}

		if (mFullEntryURLDirty) {
			builder.setFullEntryURL(mFullEntryURL);
		}

		if (mLastUpdatedDirty) {
			builder.setLastUpdated(mLastUpdated);
		}

		if (mUniqueIdDirty) {
			builder.setUniqueId(mUniqueId);
		}

		if (mPublishedDirty) {
			builder.setPublished(mPublished);
		}

		if (mPriceDirty) {
			builder.setPrice(mPrice);
		}

		if (mThumbnailImageURLDirty) {
			builder.setThumbnailImageURL(mThumbnailImageURL);
		}

		if (mCoverImageURLDirty) {
			builder.setCoverImageURL(mCoverImageURL);
		}

		if (mHtmlAcquisitionURLDirty) {
			builder.setHtmlAcquisitionURL(mHtmlAcquisitionURL);
		}

		if (mEpubBookAcquisitionURLDirty) {
			builder.setEpubBookAcquisitionURL(mEpubBookAcquisitionURL);
		}

		if (mMobiBookAcquisitionURLDirty) {
			builder.setMobiBookAcquisitionURL(mMobiBookAcquisitionURL);
		}

		if (mCbrBookAcquisitionURLDirty) {
			builder.setCbrBookAcquisitionURL(mCbrBookAcquisitionURL);
		}

		if (mCbzBookAcquisitionURLDirty) {
			builder.setCbzBookAcquisitionURL(mCbzBookAcquisitionURL);
		}

		if (mPdfBookAcquisitionURLDirty) {
			builder.setPdfBookAcquisitionURL(mPdfBookAcquisitionURL);
		}

		if (mFb2BookAcquisitionURLDirty) {
			builder.setFb2BookAcquisitionURL(mFb2BookAcquisitionURL);
		}

		if (mHtmlURLDirty) {
			builder.setHtmlURL(mHtmlURL);
		}

		if (mContentsUrlDirty) {
			builder.setContentsUrl(mContentsUrl);
		}

		// The builder receives the boolean as is; how it is stored in the table is left to the
		// builder.
		if (mIsSoundDirty) {
			builder.setIsSound(mIsSound);
		}

		if (mExtentDirty) {
			builder.setExtent(mExtent);
		}

		if (mAudioAcquisitonLinksDirty) {
			builder.setAudioAcquisitonLinks(mAudioAcquisitonLinks);
		}

		if (mContributorsDirty) {
			builder.setContributors(mContributors);
		}

		if (mCategoriesDirty) {
			builder.setCategories(mCategories);
		}

		if (mInkstoneCategoriesDirty) {
			builder.setInkstoneCategories(mInkstoneCategories);
		}

		if (mInkstoneGenresDirty) {
			builder.setInkstoneGenres(mInkstoneGenres);
		}

		if (mInkstoneTagsDirty) {
			builder.setInkstoneTags(mInkstoneTags);
		}

		if (mAuthorsDirty) {
			builder.setAuthors(mAuthors);
		}

		// The byte arrays are passed as the references held here, without a copy.
		if (mThumbnailImageBase64DataDirty) {
			builder.setThumbnailImageBase64Data(mThumbnailImageBase64Data);
		}

		if (mCoverImageBase64DataDirty) {
			builder.setCoverImageBase64Data(mCoverImageBase64Data);
		}

		if (mSortOrderDirty) {
			builder.setSortOrder(mSortOrder);
		}

		// Flags are not cleared here; clearing them after a write is left to makeDirty(false).
		return builder;
	}

	/**
	 * Sets all 36 flags to the same value: true makes the next builder carry every field, false
	 * marks the record as matching its stored row. The id has no flag and is left untouched.
	 */
	@Override
	public void makeDirty(boolean isDirty) {
		mCatalogUrlDirty = isDirty;
		mTitleDirty = isDirty;
		mFullEntryTitleDirty = isDirty;
		mSubtextDirty = isDirty;
		mLanguageDirty = isDirty;
		mSummaryDirty = isDirty;
		mContentDirty = isDirty;
		mRightsDirty = isDirty;
		mFullEntryURLDirty = isDirty;
		mLastUpdatedDirty = isDirty;
		mUniqueIdDirty = isDirty;
		mPublishedDirty = isDirty;
		mPriceDirty = isDirty;
		mThumbnailImageURLDirty = isDirty;
		mCoverImageURLDirty = isDirty;
		mHtmlAcquisitionURLDirty = isDirty;
		mEpubBookAcquisitionURLDirty = isDirty;
		mMobiBookAcquisitionURLDirty = isDirty;
		mCbrBookAcquisitionURLDirty = isDirty;
		mCbzBookAcquisitionURLDirty = isDirty;
		mPdfBookAcquisitionURLDirty = isDirty;
		mFb2BookAcquisitionURLDirty = isDirty;
		mHtmlURLDirty = isDirty;
		mContentsUrlDirty = isDirty;
		mIsSoundDirty = isDirty;
		mExtentDirty = isDirty;
		mAudioAcquisitonLinksDirty = isDirty;
		mContributorsDirty = isDirty;
		mCategoriesDirty = isDirty;
		mInkstoneCategoriesDirty = isDirty;
		mInkstoneGenresDirty = isDirty;
		mInkstoneTagsDirty = isDirty;
		mAuthorsDirty = isDirty;
		mThumbnailImageBase64DataDirty = isDirty;
		mCoverImageBase64DataDirty = isDirty;
		mSortOrderDirty = isDirty;
	}

	/**
	 * Reads the cursor's current row at fixed positions 0 to 36 that match PROJECTION, so the
	 * cursor must come from a query with that projection and be on a row. Because it goes through
	 * the setters, every flag ends up true, which fromCursor then clears.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor cursor) {
		// The id comes from column 0 and is set on the base class, not through a flagged setter.
		setId(cursor.getLong(0));
		setCatalogUrl(cursor.getString(1));
		setTitle(cursor.getString(2));
		setFullEntryTitle(cursor.getString(3));
		setSubtext(cursor.getString(4));
		setLanguage(cursor.getString(5));
		setSummary(cursor.getString(6));
		setContent(cursor.getString(7));
		setRights(cursor.getString(8));
		setFullEntryURL(cursor.getString(9));
		setLastUpdated(cursor.getString(10));
		setUniqueId(cursor.getString(11));
		setPublished(cursor.getString(12));
		setPrice(cursor.getString(13));
		setThumbnailImageURL(cursor.getString(14));
		setCoverImageURL(cursor.getString(15));
		setHtmlAcquisitionURL(cursor.getString(16));
		setEpubBookAcquisitionURL(cursor.getString(17));
		setMobiBookAcquisitionURL(cursor.getString(18));
		setCbrBookAcquisitionURL(cursor.getString(19));
		setCbzBookAcquisitionURL(cursor.getString(20));
		setPdfBookAcquisitionURL(cursor.getString(21));
		setFb2BookAcquisitionURL(cursor.getString(22));
		setHtmlURL(cursor.getString(23));
		setContentsUrl(cursor.getString(24));
		// The integer column becomes a boolean: 1 gives true, 0 gives false, and any value above 0
		// is also read as true.
		setIsSound(cursor.getInt(25) > 0 ? true : false);
		setExtent(cursor.getLong(26));
		setAudioAcquisitonLinks(cursor.getString(27));
		setContributors(cursor.getString(28));
		setCategories(cursor.getString(29));
		setInkstoneCategories(cursor.getString(30));
		setInkstoneGenres(cursor.getString(31));
		setInkstoneTags(cursor.getString(32));
		setAuthors(cursor.getString(33));
		// The two image columns are read as blobs, the only non-text, non-number reads in this
		// method.
		setThumbnailImageBase64Data(cursor.getBlob(34));
		setCoverImageBase64Data(cursor.getBlob(35));
		setSortOrder(cursor.getLong(36));
	}

	/**
	 * Order matters: the setters in setPropertiesFromCursor raise every flag, so makeDirty(false)
	 * must run after loading; swapping the two calls would leave every field dirty and a later
	 * builder would write them all.
	 */
	public static BookFavoriteInfoRecord fromCursor(Cursor cursor) {
		BookFavoriteInfoRecord record = new BookFavoriteInfoRecord();
		record.setPropertiesFromCursor(cursor);
		record.makeDirty(false);
		return record;
	}

	/**
	 * Points the bundle at this class's loader before reading, so the stored record can be
	 * unparcelled through CREATOR; returns null when nothing is stored under name.
	 */
	public static BookFavoriteInfoRecord fromBundle(Bundle bundle, String name) {
		bundle.setClassLoader(BookFavoriteInfoRecord.class.getClassLoader());
		return bundle.getParcelable(name);
	}

	/** Gets a BookFavoriteInfoRecord with the id. WARNING - Synchronous/Blocking Database Query */
	public static BookFavoriteInfoRecord get(long id) {
		// Uses the content resolver held by the library, and runs the query on the calling thread,
		// which blocks until the cursor returns.
		ContentResolver contentResolver = Mickey.getContentResolver();
		Cursor c = null;
		try {
			// Appends the id as a path segment to the content URI, so id 42 gives CONTENT_URI/42,
			// and asks for the PROJECTION columns with no selection, arguments or sort order.
			c = contentResolver.query(MainDBContract.BookFavoriteInfo.CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(id)).build(), PROJECTION,
					null, null, null);
			// Only the first row is used; when the cursor is empty the method returns null rather
			// than throwing.
			if (c.moveToFirst()) {
				return fromCursor(c);
			}
			return null;
		} finally {
			// Runs on every exit, including the early return with a record, so the cursor is
			// closed whether or not a row was found.
			Closeables.closeQuietly(c);
		}
	}
}
