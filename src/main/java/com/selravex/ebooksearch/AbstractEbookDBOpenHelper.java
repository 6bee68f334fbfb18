/*
 * SQLite helper for a database named EbookDB.db, or a caller-given name, at schema version 1.
 * Creation applies migrations from 0 up to VERSION; createMigration supplies the step for a
 * version, and only version 0 has one, while any other version throws. Every open also builds the
 * EbookDownloading temp view over Ebook and EbookFile.
 */
package com.selravex.ebooksearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selravex.ebooksearch.migrations.DefaultEbookDBMigrationInitialMigration;
import com.renvalio.mickeydb.MickeyOpenHelper;
import com.renvalio.mickeydb.Migration;

public abstract class AbstractEbookDBOpenHelper extends MickeyOpenHelper {
	public static final int VERSION = 1;
	private static final String DATABASE_NAME = "EbookDB.db";

	public AbstractEbookDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	public AbstractEbookDBOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		applyMigrations(db, 0, VERSION);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A temp view lasts only for this connection, so it is rebuilt on each open; per book it
		// gives the latest downloadDate, the sum of downloaded flags and the mean
		// downloadProgress, and the inner join leaves out books with no file rows.
		db.execSQL("create temp view " + Sources.EBOOK_DOWNLOADING + " as " +
					"select b._id as _id, b.title as title, b.subtext as subText, max(f.downloadDate) as downloadDate, b.authors as authors, b.extent as extent, b.thumbnailImageURL as thumbnailImageURL, b.thumbnailImageBase64Data as thumbnailImageBase64Data, " +
					"sum(f.downloaded) as downloadedFilesCount, sum(f.downloadProgress)/count(*) as overallProgress from " +  
					Sources.EBOOK + " as b join " + Sources.EBOOK_FILE + 
					" as f on f.bookId = b._id group by b._id ");
	}

	@Override
	protected Migration createMigration(int version) {
		final Migration migration;
		switch (version) {
		case 0:
			migration = createEbookDBMigrationInitialMigration();
			break;

		default:
			throw new IllegalStateException("No migration for version "
					+ version);
		}
		return migration;
	}

	protected Migration createEbookDBMigrationInitialMigration() {
		return new DefaultEbookDBMigrationInitialMigration();
	}

	public interface Sources {
		String EBOOK = "Ebook";
		String EBOOK_FILE = "EbookFile";
		String EBOOK_DOWNLOADING = "EbookDownloading";
	}
}
