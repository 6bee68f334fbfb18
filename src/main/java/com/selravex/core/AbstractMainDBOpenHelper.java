/*
 * Creates the SQLite database behind the favourites provider through numbered migrations: onCreate
 * hands the range 0 to VERSION to applyMigrations, and createMigration maps each number to a
 * migration object.
 */
package com.selravex.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selravex.core.migrations.DefaultMainDBMigrationAddSortOrder;
import com.selravex.core.migrations.DefaultMainDBMigrationInitial;
import com.renvalio.mickeydb.MickeyOpenHelper;
import com.renvalio.mickeydb.Migration;

public abstract class AbstractMainDBOpenHelper extends MickeyOpenHelper {
	/**
	 * Only versions 0 and 1 have a migration in createMigration; any other number passed there
	 * throws IllegalStateException.
	 */
	public static final int VERSION = 2;
	private static final String DATABASE_NAME = "MainDB.db";
	
	public AbstractMainDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * Same schema version, but under a file name the caller picks instead of MainDB.db.
	 */
	public AbstractMainDBOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		applyMigrations(db, 0, VERSION);
	}
	
	@Override
	protected Migration createMigration(int version) {
		switch(version) {
		case 0:
			 return createMainDBMigrationInitial();
		case 1:
			 return createMainDBMigrationAddSortOrder();
		default:
			throw new IllegalStateException("No migration for version " + version);	
		}
	}

	protected Migration createMainDBMigrationInitial() {
		return new DefaultMainDBMigrationInitial();
	}

	protected Migration createMainDBMigrationAddSortOrder() {
		return new DefaultMainDBMigrationAddSortOrder();
	}

	public interface Sources {
		/**
		 * Serves as the path segment of the table's content URIs in both the provider's matcher
		 * and the contract.
		 */
		String BOOK_FAVORITE_INFO = "BookFavoriteInfo";
	}
}
