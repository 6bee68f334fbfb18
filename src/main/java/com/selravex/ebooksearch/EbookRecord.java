/*
 * Holds one ebook row as a mutable object that tracks which of its nineteen data columns were
 * changed since loading, so only those changes reach the values builder. Records come from a
 * cursor row through fromCursor or get, which fill every field through the setters and then clear
 * all dirty flags. They can also come from a Parcel through CREATOR, which restores the values and
 * the dirty flags exactly as writeToParcel wrote them. Callers edit fields with the setters, each
 * of which marks its own flag, and createBuilder then copies just the flagged fields. The
 * PROJECTION order, the Indices constants, the parcel order and the dirty-array order must all
 * agree.
 */
package com.selravex.ebooksearch;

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

public class EbookRecord extends ActiveRecord implements Parcelable {

	/**
	 * Column list for every query made by this class; position matters, because
	 * setPropertiesFromCursor reads columns by the numbers in Indices rather than by name.
	 */
	public static String[] PROJECTION =
		{
			"_id",
			"catalogUrl",
			"uniqueId",
			"authors",
			"contributors",
			"title",
			"subtext",
			"language",
			"summary",
			"content",
			"rights",
			"fullEntryURL",
			"lastUpdated",
			"published",
			"thumbnailImageURL",
			"coverImageURL",
			"thumbnailImageBase64Data",
			"coverImageBase64Data",
			"extent",
			"read_flag"
		};

	/**
	 * Each constant is the position of the matching name in PROJECTION; for example TITLE is 5 and
	 * PROJECTION[5] is "title", so adding or moving a column means updating both lists together.
	 */
	public interface Indices {
		int _ID = 0;
		int CATALOG_URL = 1;
		int UNIQUE_ID = 2;
		int AUTHORS = 3;
		int CONTRIBUTORS = 4;
		int TITLE = 5;
		int SUBTEXT = 6;
		int LANGUAGE = 7;
		int SUMMARY = 8;
		int CONTENT = 9;
		int RIGHTS = 10;
		int FULL_ENTRY_U_R_L = 11;
		int LAST_UPDATED = 12;
		int PUBLISHED = 13;
		int THUMBNAIL_IMAGE_U_R_L = 14;
		int COVER_IMAGE_U_R_L = 15;
		int THUMBNAIL_IMAGE_BASE64_DATA = 16;
		int COVER_IMAGE_BASE64_DATA = 17;
		int EXTENT = 18;
		int READ_FLAG = 19;
	}

	/**
	 * Supplies three things: how to turn a cursor row into a record (through fromCursor, so
	 * results start with no flags raised), the column list, and the table's content URI.
	 */
	private static ActiveRecordFactory<EbookRecord> sFactory =
		new ActiveRecordFactory<EbookRecord>() {
			@Override
			public EbookRecord create(Cursor cursor) {
				return EbookRecord.fromCursor(cursor);
			}
			@Override
			public String[] getProjection() {
				return PROJECTION;
			}
			@Override
			public Uri getContentUri() {
				return EbookDBContract.Ebook.CONTENT_URI;
			}
		};
	public static ActiveRecordFactory<EbookRecord> getFactory() {
		return sFactory;
	}

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * Every setter below stores its value and raises that column's dirty flag, even when the new
	 * value equals the old one, so calling a setter with an unchanged value still sends that
	 * column to the builder.
	 */
	private String mCatalogUrl;
	public void setCatalogUrl(String catalogUrl) {
		mCatalogUrl = catalogUrl;
		mCatalogUrlDirty = true;
	}
	public String getCatalogUrl() {
		return mCatalogUrl;
	}

	private String mUniqueId;
	public void setUniqueId(String uniqueId) {
		mUniqueId = uniqueId;
		mUniqueIdDirty = true;
	}
	public String getUniqueId() {
		return mUniqueId;
	}

	private String mAuthors;
	public void setAuthors(String authors) {
		mAuthors = authors;
		mAuthorsDirty = true;
	}
	public String getAuthors() {
		return mAuthors;
	}

	private String mContributors;
	public void setContributors(String contributors) {
		mContributors = contributors;
		mContributorsDirty = true;
	}
	public String getContributors() {
		return mContributors;
	}

	private String mTitle;
	public void setTitle(String title) {
		mTitle = title;
		mTitleDirty = true;
	}
	public String getTitle() {
		return mTitle;
	}

	private String mSubtext;
	public void setSubtext(String subtext) {
		mSubtext = subtext;
		mSubtextDirty = true;
	}
	public String getSubtext() {
		return mSubtext;
	}

	private String mLanguage;
	public void setLanguage(String language) {
		mLanguage = language;
		mLanguageDirty = true;
	}
	public String getLanguage() {
		return mLanguage;
	}

	private String mSummary;
	public void setSummary(String summary) {
		mSummary = summary;
		mSummaryDirty = true;
	}
	public String getSummary() {
		return mSummary;
	}

	private String mContent;
	public void setContent(String content) {
		mContent = content;
		mContentDirty = true;
	}
	public String getContent() {
		return mContent;
	}

	private String mRights;
	public void setRights(String rights) {
		mRights = rights;
		mRightsDirty = true;
	}
	public String getRights() {
		return mRights;
	}

	private String mFullEntryURL;
	public void setFullEntryURL(String fullEntryURL) {
		mFullEntryURL = fullEntryURL;
		mFullEntryURLDirty = true;
	}
	public String getFullEntryURL() {
		return mFullEntryURL;
	}

	private String mLastUpdated;
	public void setLastUpdated(String lastUpdated) {
		mLastUpdated = lastUpdated;
		mLastUpdatedDirty = true;
	}
	public String getLastUpdated() {
		return mLastUpdated;
	}

	private String mPublished;
	public void setPublished(String published) {
		mPublished = published;
		mPublishedDirty = true;
	}
	public String getPublished() {
		return mPublished;
	}

	private String mThumbnailImageURL;
	public void setThumbnailImageURL(String thumbnailImageURL) {
		mThumbnailImageURL = thumbnailImageURL;
		mThumbnailImageURLDirty = true;
	}
	public String getThumbnailImageURL() {
		return mThumbnailImageURL;
	}

	private String mCoverImageURL;
	public void setCoverImageURL(String coverImageURL) {
		mCoverImageURL = coverImageURL;
		mCoverImageURLDirty = true;
	}
	public String getCoverImageURL() {
		return mCoverImageURL;
	}

	/**
	 * Held as raw bytes: read with getBlob and parcelled with writeByteArray, unlike the string
	 * columns.
	 */
	private byte[] mThumbnailImageBase64Data;
	public void setThumbnailImageBase64Data(byte[] thumbnailImageBase64Data) {
		mThumbnailImageBase64Data = thumbnailImageBase64Data;
		mThumbnailImageBase64DataDirty = true;
	}
	public byte[] getThumbnailImageBase64Data() {
		return mThumbnailImageBase64Data;
	}

	private byte[] mCoverImageBase64Data;
	public void setCoverImageBase64Data(byte[] coverImageBase64Data) {
		mCoverImageBase64Data = coverImageBase64Data;
		mCoverImageBase64DataDirty = true;
	}
	public byte[] getCoverImageBase64Data() {
		return mCoverImageBase64Data;
	}

	private long mExtent;
	public void setExtent(long extent) {
		mExtent = extent;
		mExtentDirty = true;
	}
	public long getExtent() {
		return mExtent;
	}

	/**
	 * Kept as a boolean here but moved as an int in both the cursor and the parcel, where any
	 * value above zero reads as true.
	 */
	private boolean mReadFlag;
	public void setReadFlag(boolean readFlag) {
		mReadFlag = readFlag;
		mReadFlagDirty = true;
	}
	public boolean getReadFlag() {
		return mReadFlag;
	}

	/**
	 * One flag per data column, in PROJECTION order minus _id; _id has no flag, so createBuilder
	 * never copies the id.
	 */
	private boolean
		mCatalogUrlDirty,
		mUniqueIdDirty,
		mAuthorsDirty,
		mContributorsDirty,
		mTitleDirty,
		mSubtextDirty,
		mLanguageDirty,
		mSummaryDirty,
		mContentDirty,
		mRightsDirty,
		mFullEntryURLDirty,
		mLastUpdatedDirty,
		mPublishedDirty,
		mThumbnailImageURLDirty,
		mCoverImageURLDirty,
		mThumbnailImageBase64DataDirty,
		mCoverImageBase64DataDirty,
		mExtentDirty,
		mReadFlagDirty;

	public EbookRecord() {
		super(EbookDBContract.Ebook.CONTENT_URI);
	}

	/**
	 * Rebuilds a record from a Parcel written by writeToParcel; reads must run in exactly the
	 * order of the writes: the id, fifteen strings, two byte arrays, the extent, the read flag as
	 * an int, then the dirty array. Fields are assigned directly, so their flags come only from
	 * the trailing array.
	 */
	EbookRecord(Parcel in) {
		super(EbookDBContract.Ebook.CONTENT_URI);

		setId(in.readLong());
		mCatalogUrl = in.readString();
		mUniqueId = in.readString();
		mAuthors = in.readString();
		mContributors = in.readString();
		mTitle = in.readString();
		mSubtext = in.readString();
		mLanguage = in.readString();
		mSummary = in.readString();
		mContent = in.readString();
		mRights = in.readString();
		mFullEntryURL = in.readString();
		mLastUpdated = in.readString();
		mPublished = in.readString();
		mThumbnailImageURL = in.readString();
		mCoverImageURL = in.readString();
		mThumbnailImageBase64Data = in.createByteArray();
		mCoverImageBase64Data = in.createByteArray();
		mExtent = in.readLong();
		mReadFlag = in.readInt() > 0 ? true : false;

		// The length 19 must equal the number of flags writeToParcel writes; Android's
		// readBooleanArray rejects an array whose length differs from the written one.
		boolean[] dirtyValues = new boolean[19];
		in.readBooleanArray(dirtyValues);
		mCatalogUrlDirty = dirtyValues[0];
		mUniqueIdDirty = dirtyValues[1];
		mAuthorsDirty = dirtyValues[2];
		mContributorsDirty = dirtyValues[3];
		mTitleDirty = dirtyValues[4];
		mSubtextDirty = dirtyValues[5];
		mLanguageDirty = dirtyValues[6];
		mSummaryDirty = dirtyValues[7];
		mContentDirty = dirtyValues[8];
		mRightsDirty = dirtyValues[9];
		mFullEntryURLDirty = dirtyValues[10];
		mLastUpdatedDirty = dirtyValues[11];
		mPublishedDirty = dirtyValues[12];
		mThumbnailImageURLDirty = dirtyValues[13];
		mCoverImageURLDirty = dirtyValues[14];
		mThumbnailImageBase64DataDirty = dirtyValues[15];
		mCoverImageBase64DataDirty = dirtyValues[16];
		mExtentDirty = dirtyValues[17];
		mReadFlagDirty = dirtyValues[18];
	}

	/**
	 * Returns 0 because the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the superclass id first, then every field in declaration order, then the dirty flags,
	 * so a record passed between components keeps its unsaved edits marked.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(mCatalogUrl);
		dest.writeString(mUniqueId);
		dest.writeString(mAuthors);
		dest.writeString(mContributors);
		dest.writeString(mTitle);
		dest.writeString(mSubtext);
		dest.writeString(mLanguage);
		dest.writeString(mSummary);
		dest.writeString(mContent);
		dest.writeString(mRights);
		dest.writeString(mFullEntryURL);
		dest.writeString(mLastUpdated);
		dest.writeString(mPublished);
		dest.writeString(mThumbnailImageURL);
		dest.writeString(mCoverImageURL);
		dest.writeByteArray(mThumbnailImageBase64Data);
		dest.writeByteArray(mCoverImageBase64Data);
		dest.writeLong(mExtent);
		dest.writeInt(mReadFlag ? 1 : 0);

		// Order here fixes the index each flag gets, which the Parcel constructor reads back by
		// position; for example index 4 is the title flag on both sides.
		boolean[] dirtyValues = new boolean[] {
			mCatalogUrlDirty,
			mUniqueIdDirty,
			mAuthorsDirty,
			mContributorsDirty,
			mTitleDirty,
			mSubtextDirty,
			mLanguageDirty,
			mSummaryDirty,
			mContentDirty,
			mRightsDirty,
			mFullEntryURLDirty,
			mLastUpdatedDirty,
			mPublishedDirty,
			mThumbnailImageURLDirty,
			mCoverImageURLDirty,
			mThumbnailImageBase64DataDirty,
			mCoverImageBase64DataDirty,
			mExtentDirty,
			mReadFlagDirty
		};
		dest.writeBooleanArray(dirtyValues);
	}

	/**
	 * Copies only flagged fields into a new builder. A record fresh from fromCursor yields an
	 * empty builder, and one where only setTitle was called yields a builder holding just the
	 * title. A field set to null through its setter is still flagged and is passed on as null.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		EbookDBContract.Ebook.Builder builder = EbookDBContract.Ebook.newBuilder();
		if (mCatalogUrlDirty) builder.setCatalogUrl(mCatalogUrl);
		if (mUniqueIdDirty) builder.setUniqueId(mUniqueId);
		if (mAuthorsDirty) builder.setAuthors(mAuthors);
		if (mContributorsDirty) builder.setContributors(mContributors);
		if (mTitleDirty) builder.setTitle(mTitle);
		if (mSubtextDirty) builder.setSubtext(mSubtext);
		if (mLanguageDirty) builder.setLanguage(mLanguage);
		if (mSummaryDirty) builder.setSummary(mSummary);
		if (mContentDirty) builder.setContent(mContent);
		if (mRightsDirty) builder.setRights(mRights);
		if (mFullEntryURLDirty) builder.setFullEntryURL(mFullEntryURL);
		if (mLastUpdatedDirty) builder.setLastUpdated(mLastUpdated);
		if (mPublishedDirty) builder.setPublished(mPublished);
		if (mThumbnailImageURLDirty) builder.setThumbnailImageURL(mThumbnailImageURL);
		if (mCoverImageURLDirty) builder.setCoverImageURL(mCoverImageURL);
		if (mThumbnailImageBase64DataDirty) builder.setThumbnailImageBase64Data(mThumbnailImageBase64Data);
		if (mCoverImageBase64DataDirty) builder.setCoverImageBase64Data(mCoverImageBase64Data);
		if (mExtentDirty) builder.setExtent(mExtent);
		if (mReadFlagDirty) builder.setReadFlag(mReadFlag);
		return builder;
	}

	/**
	 * Sets all nineteen flags to one value: true marks every column for the builder, while false
	 * leaves createBuilder nothing to copy until a setter runs again.
	 */
	@Override
	public void makeDirty(boolean dirty) {
		mCatalogUrlDirty = dirty;
		mUniqueIdDirty = dirty;
		mAuthorsDirty = dirty;
		mContributorsDirty = dirty;
		mTitleDirty = dirty;
		mSubtextDirty = dirty;
		mLanguageDirty = dirty;
		mSummaryDirty = dirty;
		mContentDirty = dirty;
		mRightsDirty = dirty;
		mFullEntryURLDirty = dirty;
		mLastUpdatedDirty = dirty;
		mPublishedDirty = dirty;
		mThumbnailImageURLDirty = dirty;
		mCoverImageURLDirty = dirty;
		mThumbnailImageBase64DataDirty = dirty;
		mCoverImageBase64DataDirty = dirty;
		mExtentDirty = dirty;
		mReadFlagDirty = dirty;
	}

	/**
	 * Fills every field from the cursor's current row using the Indices positions, so the cursor
	 * must have been queried with PROJECTION and already sit on a row. Because it goes through the
	 * setters, it leaves all flags raised, and callers that want a clean record must clear them
	 * afterwards, as fromCursor does.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor cursor) {
		setId(cursor.getLong(Indices._ID));
		setCatalogUrl(cursor.getString(Indices.CATALOG_URL));
		setUniqueId(cursor.getString(Indices.UNIQUE_ID));
		setAuthors(cursor.getString(Indices.AUTHORS));
		setContributors(cursor.getString(Indices.CONTRIBUTORS));
		setTitle(cursor.getString(Indices.TITLE));
		setSubtext(cursor.getString(Indices.SUBTEXT));
		setLanguage(cursor.getString(Indices.LANGUAGE));
		setSummary(cursor.getString(Indices.SUMMARY));
		setContent(cursor.getString(Indices.CONTENT));
		setRights(cursor.getString(Indices.RIGHTS));
		setFullEntryURL(cursor.getString(Indices.FULL_ENTRY_U_R_L));
		setLastUpdated(cursor.getString(Indices.LAST_UPDATED));
		setPublished(cursor.getString(Indices.PUBLISHED));
		setThumbnailImageURL(cursor.getString(Indices.THUMBNAIL_IMAGE_U_R_L));
		setCoverImageURL(cursor.getString(Indices.COVER_IMAGE_U_R_L));
		setThumbnailImageBase64Data(cursor.getBlob(Indices.THUMBNAIL_IMAGE_BASE64_DATA));
		setCoverImageBase64Data(cursor.getBlob(Indices.COVER_IMAGE_BASE64_DATA));
		setExtent(cursor.getLong(Indices.EXTENT));
		setReadFlag(cursor.getInt(Indices.READ_FLAG) > 0 ? true : false);
	}

	/**
	 * makeDirty(false) must follow setPropertiesFromCursor; without it every loaded column would
	 * count as changed and be copied by createBuilder.
	 */
	public static EbookRecord fromCursor(Cursor cursor) {
		EbookRecord item = new EbookRecord();
		item.setPropertiesFromCursor(cursor);
		item.makeDirty(false);
		return item;
	}

	/**
	 * The class loader is set first so the bundle can find this class's CREATOR when it unpacks
	 * the value. The result is null when the key has no mapping, and the cast throws
	 * ClassCastException if the key holds another Parcelable type.
	 */
	public static EbookRecord fromBundle(Bundle bundle, String key) {
		bundle.setClassLoader(EbookRecord.class.getClassLoader());
		return (EbookRecord) bundle.getParcelable(key);
	}

	/**
	 * Looks up one row by appending the id to the content URI, so id 42 queries CONTENT_URI/42
	 * with PROJECTION. Returns a record with no flags raised, built from the first row, or null
	 * when the cursor has no rows.
	 */
	public static EbookRecord get(long id) {
		ContentResolver cr = Mickey.getContentResolver();
		Cursor cursor = null;
		try
		{
			Uri uri = EbookDBContract.Ebook.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			cursor = cr.query(uri, PROJECTION, null, null, null);
			return cursor.moveToFirst() ? EbookRecord.fromCursor(cursor) : null;
		}
		finally
		{
			// Runs on every exit, including when fromCursor throws, so the cursor is handed to
			// closeQuietly in all cases.
			Closeables.closeQuietly(cursor);
		}
	}

	/**
	 * Required by Parcelable: createFromParcel goes through the package-private Parcel
	 * constructor, and newArray only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<EbookRecord> CREATOR
		= new Parcelable.Creator<EbookRecord>() {
		public EbookRecord createFromParcel(Parcel in) {
			return new EbookRecord(in);
		}
		public EbookRecord[] newArray(int size) {
			return new EbookRecord[size];
		}
	};
}
