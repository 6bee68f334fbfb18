/*
 * Maps one row of the EbookDownloading table to a Java object that can be loaded from a cursor,
 * fetched by id, passed between components as a Parcelable and turned back into a values builder.
 * Each column has a field plus a dirty flag. The setters raise that flag, and createBuilder copies
 * only flagged columns, so a builder carries just the columns changed since the flags were last
 * cleared. fromCursor fills the fields through the setters and then clears every flag, so a
 * freshly loaded record starts clean. Parceling carries both the values and the flags, in one
 * fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.selravex.ebooksearch;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selravex.ebooksearch.EbookDBContract.EbookDownloading;
import com.renvalio.mickeydb.AbstractValuesBuilder;
import com.renvalio.mickeydb.ActiveRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.Mickey;
import com.renvalio.mickeydb.util.Closeables;

public class EbookDownloadingRecord extends ActiveRecord implements Parcelable {
	
	/**
	 * Gives generic code the three things it needs to read this table: how to turn a cursor row
	 * into a record, which columns to select, and which content URI to query. create goes through
	 * fromCursor, so the records it builds come back with no dirty flags set.
	 */
	private static ActiveRecordFactory<EbookDownloadingRecord> sFactory = new ActiveRecordFactory<EbookDownloadingRecord>() {
		
		@Override
		public EbookDownloadingRecord create(Cursor cursor) {
			return EbookDownloadingRecord.fromCursor(cursor);
		}

		@Override
		public String[] getProjection() {
			return EbookDownloadingRecord.PROJECTION;
		}

		@Override
		public Uri getContentUri() {
			return EbookDownloading.CONTENT_URI;
		}
		
	};

	/**
	 * Returns the single shared factory; no new object is made per call.
	 */
	public static ActiveRecordFactory<EbookDownloadingRecord> getFactory() {
		return sFactory;
	}

	/**
	 * Creator pattern for construction from {@link Parcel}
	 */
	public static final Parcelable.Creator<EbookDownloadingRecord> CREATOR = new Parcelable.Creator<EbookDownloadingRecord>() {

		@Override
		public EbookDownloadingRecord createFromParcel(Parcel source) {
			// Delegates to the package-private constructor, which reads fields in the same order
			// that writeToParcel wrote them.
			return new EbookDownloadingRecord(source);
		}

		@Override
		public EbookDownloadingRecord[] newArray(int size) {
			return new EbookDownloadingRecord[size];
		}

	};
	
	/* All columns in the table */
	public static String[] PROJECTION = { "_id", "title", "subText", "downloadDate", "authors", "extent", "thumbnailImageURL", "thumbnailImageBase64Data", "downloadedFilesCount", "overallProgress" };

	/* Indices match the column order in {@link #PROJECTION} */
	public interface Indices {
		/**
		 * Each constant is a position in PROJECTION. Reordering one without the other makes
		 * setPropertiesFromCursor read the wrong column; for example, swapping title and subText
		 * in PROJECTION would put each value in the other's field.
		 */
		int _ID = 0;
		int TITLE = 1;
		int SUB_TEXT = 2;
		int DOWNLOAD_DATE = 3;
		int AUTHORS = 4;
		int EXTENT = 5;
		int THUMBNAIL_IMAGE_U_R_L = 6;
		int THUMBNAIL_IMAGE_BASE64_DATA = 7;
		int DOWNLOADED_FILES_COUNT = 8;
		int OVERALL_PROGRESS = 9;
	}
	
    /**
     * Private mirror of the db record.
     */                
    private String              mTitle;
    private String              mSubText;
    private String              mDownloadDate;
    private String              mAuthors;
    private long                mExtent;
    private String              mThumbnailImageURL;
    private byte[]              mThumbnailImageBase64Data;
    private double              mDownloadedFilesCount;
    private String              mOverallProgress;
                                
    /**                         
     * Parcelling Dirty flags.  
     */                         
    private boolean             mTitleDirty;
    private boolean             mSubTextDirty;
    private boolean             mDownloadDateDirty;
    private boolean             mAuthorsDirty;
    private boolean             mExtentDirty;
    private boolean             mThumbnailImageURLDirty;
    private boolean             mThumbnailImageBase64DataDirty;
    private boolean             mDownloadedFilesCountDirty;
    private boolean             mOverallProgressDirty;
        
    /**
     * Each setter stores the value and raises its flag, even when the new value equals the old
     * one.
     */
    public void setTitle(String value) {
        mTitle = value;
        mTitleDirty = true;
    }
    
    public String getTitle() {
        return mTitle;
    }

    public void setSubText(String value) {
        mSubText = value;
        mSubTextDirty = true;
    }
    
    public String getSubText() {
        return mSubText;
    }

    public void setDownloadDate(String value) {
        mDownloadDate = value;
        mDownloadDateDirty = true;
    }
    
    public String getDownloadDate() {
        return mDownloadDate;
    }

    public void setAuthors(String value) {
        mAuthors = value;
        mAuthorsDirty = true;
    }
    
    public String getAuthors() {
        return mAuthors;
    }

    public void setExtent(long value) {
        mExtent = value;
        mExtentDirty = true;
    }
    
    public long getExtent() {
        return mExtent;
    }

    public void setThumbnailImageURL(String value) {
        mThumbnailImageURL = value;
        mThumbnailImageURLDirty = true;
    }
    
    public String getThumbnailImageURL() {
        return mThumbnailImageURL;
    }

    public void setThumbnailImageBase64Data(byte[] value) {
        mThumbnailImageBase64Data = value;
        mThumbnailImageBase64DataDirty = true;
    }
    
    public byte[] getThumbnailImageBase64Data() {
        return mThumbnailImageBase64Data;
    }

    public void setDownloadedFilesCount(double value) {
        mDownloadedFilesCount = value;
        mDownloadedFilesCountDirty = true;
    }
    
    public double getDownloadedFilesCount() {
        return mDownloadedFilesCount;
    }

    public void setOverallProgress(String value) {
        mOverallProgress = value;
        mOverallProgressDirty = true;
    }
    
    public String getOverallProgress() {
        return mOverallProgress;
    }

	/**
	 * Default "simple" constructor.
	 */
	public EbookDownloadingRecord() {
		// Binds the record to the table's content URI. Fields start at Java defaults (null, 0,
		// 0.0) with every flag false.
		super(EbookDownloading.CONTENT_URI);
	}

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * This will be used only by the {@link #CREATOR} 
	 */
	EbookDownloadingRecord(Parcel source) {
		super(EbookDownloading.CONTENT_URI);
		// Reads must follow writeToParcel type for type: the id first, then the nine columns, then
		// the flags. A null string or byte array survives the round trip because Parcel encodes
		// null for both.
		setId(source.readLong());
		mTitle                             = source.readString();
		mSubText                           = source.readString();
		mDownloadDate                      = source.readString();
		mAuthors                           = source.readString();
		mExtent                            = source.readLong();
		mThumbnailImageURL                 = source.readString();
		mThumbnailImageBase64Data          = source.createByteArray();
		mDownloadedFilesCount              = source.readDouble();
		mOverallProgress                   = source.readString();
				
		// Sized 9 to match the array that writeToParcel writes, because Parcel.readBooleanArray
		// expects the stored count to equal the array length.
		boolean[] dirties = new boolean[9];
		source.readBooleanArray(dirties);
		mTitleDirty                        = dirties[0];
		mSubTextDirty                      = dirties[1];
		mDownloadDateDirty                 = dirties[2];
		mAuthorsDirty                      = dirties[3];
		mExtentDirty                       = dirties[4];
		mThumbnailImageURLDirty            = dirties[5];
		mThumbnailImageBase64DataDirty     = dirties[6];
		mDownloadedFilesCountDirty         = dirties[7];
		mOverallProgressDirty              = dirties[8];
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(mTitle);
		dest.writeString(mSubText);
		dest.writeString(mDownloadDate);
		dest.writeString(mAuthors);
		dest.writeLong(mExtent);
		dest.writeString(mThumbnailImageURL);
		dest.writeByteArray(mThumbnailImageBase64Data);
		dest.writeDouble(mDownloadedFilesCount);
		dest.writeString(mOverallProgress);
		
        // Flag order must match the index reads in the Parcel constructor; for example, slot 4 is
        // mExtentDirty on both sides.
        boolean[] dirties = new boolean[] {
                mTitleDirty,
                mSubTextDirty,
                mDownloadDateDirty,
                mAuthorsDirty,
                mExtentDirty,
                mThumbnailImageURLDirty,
                mThumbnailImageBase64DataDirty,
                mDownloadedFilesCountDirty,
                mOverallProgressDirty,
        };
		dest.writeBooleanArray(dirties);
	}

	@Override
	protected AbstractValuesBuilder createBuilder() {
		// Only flagged fields go in. Example: after fromCursor, then setTitle("x") and
		// setExtent(5), the builder holds title and extent only, and the other seven columns are
		// left out rather than repeated with their loaded values.
		EbookDownloading.Builder builder = EbookDownloading.newBuilder();
		if (mTitleDirty) {
			builder.setTitle(mTitle);
		}
		if (mSubTextDirty) {
			builder.setSubText(mSubText);
		}
		if (mDownloadDateDirty) {
			builder.setDownloadDate(mDownloadDate);
		}
		if (mAuthorsDirty) {
			builder.setAuthors(mAuthors);
		}
		if (mExtentDirty) {
			builder.setExtent(mExtent);
		}
		if (mThumbnailImageURLDirty) {
			builder.setThumbnailImageURL(mThumbnailImageURL);
		}
		if (mThumbnailImageBase64DataDirty) {
			builder.setThumbnailImageBase64Data(mThumbnailImageBase64Data);
		}
		if (mDownloadedFilesCountDirty) {
			builder.setDownloadedFilesCount(mDownloadedFilesCount);
		}
		if (mOverallProgressDirty) {
			builder.setOverallProgress(mOverallProgress);
		}
		return builder;
	}

	@Override
	public void makeDirty(boolean dirty) {
		mTitleDirty = dirty;
		mSubTextDirty = dirty;
		mDownloadDateDirty = dirty;
		mAuthorsDirty = dirty;
		mExtentDirty = dirty;
		mThumbnailImageURLDirty = dirty;
		mThumbnailImageBase64DataDirty = dirty;
		mDownloadedFilesCountDirty = dirty;
		mOverallProgressDirty = dirty;
	}

	@Override
	protected void setPropertiesFromCursor(Cursor cursor) {
		// Reads at the cursor's current position, so the cursor must already sit on a row. Going
		// through the setters raises every flag, so callers wanting a clean record must clear the
		// flags afterward, as fromCursor does.
		setId(cursor.getLong(Indices._ID));
		setTitle(cursor.getString(Indices.TITLE));
		setSubText(cursor.getString(Indices.SUB_TEXT));
		setDownloadDate(cursor.getString(Indices.DOWNLOAD_DATE));
		setAuthors(cursor.getString(Indices.AUTHORS));
		setExtent(cursor.getLong(Indices.EXTENT));
		setThumbnailImageURL(cursor.getString(Indices.THUMBNAIL_IMAGE_U_R_L));
		setThumbnailImageBase64Data(cursor.getBlob(Indices.THUMBNAIL_IMAGE_BASE64_DATA));
		setDownloadedFilesCount(cursor.getDouble(Indices.DOWNLOADED_FILES_COUNT));
		setOverallProgress(cursor.getString(Indices.OVERALL_PROGRESS));
		
	}

	public static EbookDownloadingRecord fromCursor(Cursor cursor) {
		EbookDownloadingRecord item = new EbookDownloadingRecord();
		item.setPropertiesFromCursor(cursor);
		// Without this, the flags raised by the setters would stay set, and every loaded column
		// would land in the next builder from createBuilder.
		item.makeDirty(false);
		return item;
	}


	public static EbookDownloadingRecord fromBundle(Bundle bundle, String key) {
		// The class loader lets the Bundle find CREATOR when it unparcels. getParcelable returns
		// null when the key is absent.
		bundle.setClassLoader(EbookDownloadingRecord.class.getClassLoader());
		return (EbookDownloadingRecord) bundle.getParcelable(key);
	}

	/**
	 * Queries one row by appending the id as a path segment to the content URI, and returns null
	 * when no row matches. The cursor is passed to Closeables.closeQuietly on both the empty and the found
	 * path.
	 */
	public static EbookDownloadingRecord get(long id) {
		Cursor cursor = null;
		ContentResolver cr = Mickey.getContentResolver();
		try {
			// Example: id 42 yields CONTENT_URI with "/42" appended, which addresses that single
			// row.
			Uri uri = EbookDownloading.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			cursor = cr.query(uri, PROJECTION, null, null, null);
			if (!cursor.moveToFirst()) {
				//Cursor was empty, bail out.
				return null;
			}
			return EbookDownloadingRecord.fromCursor(cursor);
		} finally {
			Closeables.closeQuietly(cursor);
		}
	}
	
}
