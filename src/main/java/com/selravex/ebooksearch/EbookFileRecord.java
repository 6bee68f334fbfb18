/*
 * Maps one row of the EbookFile table to a Java object. The row holds a bookId, URL, file name,
 * extension, MIME type, progress, a downloaded state and a date. Values live in private fields,
 * each with a dirty flag that its setter raises. createBuilder turns only the flagged fields into
 * a values builder. fromCursor loads a row and then clears the flags. The Parcelable code writes
 * the id, then the eight columns, then the eight flags, and the Parcel constructor reads them back
 * in that exact order.
 */
package com.selravex.ebooksearch;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selravex.ebooksearch.EbookDBContract.EbookFile;
import com.renvalio.mickeydb.AbstractValuesBuilder;
import com.renvalio.mickeydb.ActiveRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.Mickey;
import com.renvalio.mickeydb.util.Closeables;

public class EbookFileRecord extends ActiveRecord implements Parcelable {
	
	/**
	 * Lets generic query code read this table: create turns a row into a clean record through
	 * fromCursor, and getProjection and getContentUri say which columns and which URI to use.
	 */
	private static ActiveRecordFactory<EbookFileRecord> sFactory = new ActiveRecordFactory<EbookFileRecord>() {
		
		@Override
		public EbookFileRecord create(Cursor cursor) {
			return EbookFileRecord.fromCursor(cursor);
		}

		@Override
		public String[] getProjection() {
			return EbookFileRecord.PROJECTION;
		}

		@Override
		public Uri getContentUri() {
			return EbookFile.CONTENT_URI;
		}
		
	};

	/**
	 * Returns the single shared factory instance.
	 */
	public static ActiveRecordFactory<EbookFileRecord> getFactory() {
		return sFactory;
	}

	/**
	 * Creator pattern for construction from {@link Parcel}
	 */
	public static final Parcelable.Creator<EbookFileRecord> CREATOR = new Parcelable.Creator<EbookFileRecord>() {

		@Override
		public EbookFileRecord createFromParcel(Parcel source) {
			return new EbookFileRecord(source);
		}

		@Override
		public EbookFileRecord[] newArray(int size) {
			return new EbookFileRecord[size];
		}

	};
	
	/* All columns in the table */
	public static String[] PROJECTION = { "_id", "bookId", "url", "fileName", "extension", "mimeType", "downloadProgress", "downloaded", "downloadDate" };

	/* Indices match the column order in {@link #PROJECTION} */
	public interface Indices {
		/**
		 * Positions in PROJECTION, used by setPropertiesFromCursor. They must change together with
		 * PROJECTION, or fields get read from the wrong columns.
		 */
		int _ID = 0;
		int BOOK_ID = 1;
		int URL = 2;
		int FILE_NAME = 3;
		int EXTENSION = 4;
		int MIME_TYPE = 5;
		int DOWNLOAD_PROGRESS = 6;
		int DOWNLOADED = 7;
		int DOWNLOAD_DATE = 8;
	}
	
    /**
     * Private mirror of the db record.
     */                
    private long                mBookId;
    private String              mUrl;
    private String              mFileName;
    private String              mExtension;
    private String              mMimeType;
    private long                mDownloadProgress;
    private boolean             mDownloaded;
    private long                mDownloadDate;
                                
    /**                         
     * Parcelling Dirty flags.  
     */                         
    private boolean             mBookIdDirty;
    private boolean             mUrlDirty;
    private boolean             mFileNameDirty;
    private boolean             mExtensionDirty;
    private boolean             mMimeTypeDirty;
    private boolean             mDownloadProgressDirty;
    private boolean             mDownloadedDirty;
    private boolean             mDownloadDateDirty;
        
    /**
     * The setter raises the flag even when the value is unchanged.
     */
    public void setBookId(long value) {
        mBookId = value;
        mBookIdDirty = true;
    }
    
    public long getBookId() {
        return mBookId;
    }

    public void setUrl(String value) {
        mUrl = value;
        mUrlDirty = true;
    }
    
    public String getUrl() {
        return mUrl;
    }

    public void setFileName(String value) {
        mFileName = value;
        mFileNameDirty = true;
    }
    
    public String getFileName() {
        return mFileName;
    }

    public void setExtension(String value) {
        mExtension = value;
        mExtensionDirty = true;
    }
    
    public String getExtension() {
        return mExtension;
    }

    public void setMimeType(String value) {
        mMimeType = value;
        mMimeTypeDirty = true;
    }
    
    public String getMimeType() {
        return mMimeType;
    }

    public void setDownloadProgress(long value) {
        mDownloadProgress = value;
        mDownloadProgressDirty = true;
    }
    
    public long getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloaded(boolean value) {
        mDownloaded = value;
        mDownloadedDirty = true;
    }
    
    public boolean getDownloaded() {
        return mDownloaded;
    }

    public void setDownloadDate(long value) {
        mDownloadDate = value;
        mDownloadDateDirty = true;
    }
    
    public long getDownloadDate() {
        return mDownloadDate;
    }

	/**
	 * Default "simple" constructor.
	 */
	public EbookFileRecord() {
		// Starts with zero, null and false values and all flags cleared.
		super(EbookFile.CONTENT_URI);
	}

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * This will be used only by the {@link #CREATOR} 
	 */
	EbookFileRecord(Parcel source) {
		super(EbookFile.CONTENT_URI);
		// Reads must follow writeToParcel exactly. A mismatch in type or order shifts every later
		// read and scrambles the fields.
		setId(source.readLong());
		mBookId           = source.readLong();
		mUrl              = source.readString();
		mFileName         = source.readString();
		mExtension        = source.readString();
		mMimeType         = source.readString();
		mDownloadProgress = source.readLong();
		// Stored as an int because writeToParcel writes 1 or 0. Any positive value reads back as
		// true.
		mDownloaded       = source.readInt() > 0;
		mDownloadDate     = source.readLong();
		
		// Length 8 matches the array written in writeToParcel, because Parcel.readBooleanArray
		// expects the stored count to equal the array length.
		boolean[] dirties = new boolean[8];
		source.readBooleanArray(dirties);
		mBookIdDirty           = dirties[0];
		mUrlDirty              = dirties[1];
		mFileNameDirty         = dirties[2];
		mExtensionDirty        = dirties[3];
		mMimeTypeDirty         = dirties[4];
		mDownloadProgressDirty = dirties[5];
		mDownloadedDirty       = dirties[6];
		mDownloadDateDirty     = dirties[7];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeLong(mBookId);
		dest.writeString(mUrl);
		dest.writeString(mFileName);
		dest.writeString(mExtension);
		dest.writeString(mMimeType);
		dest.writeLong(mDownloadProgress);
		// Encodes the boolean as 1 or 0 so the constructor can read it with readInt.
		dest.writeInt(mDownloaded ? 1 : 0);
		dest.writeLong(mDownloadDate);
		
        // Order must match the constructor's index reads; for example, slot 6 is mDownloadedDirty
        // on both sides.
        boolean[] dirties = new boolean[] {
                mBookIdDirty,
                mUrlDirty,
                mFileNameDirty,
                mExtensionDirty,
                mMimeTypeDirty,
                mDownloadProgressDirty,
                mDownloadedDirty,
                mDownloadDateDirty,
        };
		dest.writeBooleanArray(dirties);
	}

	@Override
	protected AbstractValuesBuilder createBuilder() {
		// Example: a record from fromCursor followed by setDownloadProgress(50) and
		// setDownloaded(true) yields a builder with only those two columns. The URL, file name and
		// others are left out.
		EbookFile.Builder builder = EbookFile.newBuilder();
		if (mBookIdDirty) {
			builder.setBookId(mBookId);
		}
		if (mUrlDirty) {
			builder.setUrl(mUrl);
		}
		if (mFileNameDirty) {
			builder.setFileName(mFileName);
		}
		if (mExtensionDirty) {
			builder.setExtension(mExtension);
		}
		if (mMimeTypeDirty) {
			builder.setMimeType(mMimeType);
		}
		if (mDownloadProgressDirty) {
			builder.setDownloadProgress(mDownloadProgress);
		}
		if (mDownloadedDirty) {
			builder.setDownloaded(mDownloaded);
		}
		if (mDownloadDateDirty) {
			builder.setDownloadDate(mDownloadDate);
		}
		return builder;
	}

	@Override
	public void makeDirty(boolean dirty) {
		mBookIdDirty = dirty;
		mUrlDirty = dirty;
		mFileNameDirty = dirty;
		mExtensionDirty = dirty;
		mMimeTypeDirty = dirty;
		mDownloadProgressDirty = dirty;
		mDownloadedDirty = dirty;
		mDownloadDateDirty = dirty;
	}

	@Override
	protected void setPropertiesFromCursor(Cursor cursor) {
		// Reads the row at the cursor's current position, so the cursor must already be on a row.
		// The setters raise every flag, which is why fromCursor clears them afterward.
		setId(cursor.getLong(Indices._ID));
		setBookId(cursor.getLong(Indices.BOOK_ID));
		setUrl(cursor.getString(Indices.URL));
		setFileName(cursor.getString(Indices.FILE_NAME));
		setExtension(cursor.getString(Indices.EXTENSION));
		setMimeType(cursor.getString(Indices.MIME_TYPE));
		setDownloadProgress(cursor.getLong(Indices.DOWNLOAD_PROGRESS));
		// Any positive stored value counts as downloaded; for example, 1 or 2 gives true, while 0
		// gives false.
		setDownloaded(cursor.getInt(Indices.DOWNLOADED) > 0);
		setDownloadDate(cursor.getLong(Indices.DOWNLOAD_DATE));
		
	}

	public static EbookFileRecord fromCursor(Cursor cursor) {
		EbookFileRecord item = new EbookFileRecord();
		item.setPropertiesFromCursor(cursor);
		// Clears the flags that the setters just raised, so a loaded record contributes nothing to
		// createBuilder until a setter runs.
		item.makeDirty(false);
		return item;
	}


	public static EbookFileRecord fromBundle(Bundle bundle, String key) {
		// Setting the class loader lets the Bundle resolve CREATOR. getParcelable yields null for
		// a missing key.
		bundle.setClassLoader(EbookFileRecord.class.getClassLoader());
		return (EbookFileRecord) bundle.getParcelable(key);
	}

	/**
	 * Looks up one row by id as a URI path segment, and returns null when the cursor is empty. The
	 * finally block hands the cursor to Closeables.closeQuietly on every path.
	 */
	public static EbookFileRecord get(long id) {
		Cursor cursor = null;
		ContentResolver cr = Mickey.getContentResolver();
		try {
			// Appends the id as a path segment; for example, id 7 addresses CONTENT_URI plus "/7".
			Uri uri = EbookFile.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			cursor = cr.query(uri, PROJECTION, null, null, null);
			if (!cursor.moveToFirst()) {
				//Cursor was empty, bail out.
				return null;
			}
			return EbookFileRecord.fromCursor(cursor);
		} finally {
			Closeables.closeQuietly(cursor);
		}
	}
	
}
