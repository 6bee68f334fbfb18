/*
 * Adds a nullable integer sortOrder column to BookFavoriteInfo; both hooks do nothing. The table
 * must already exist, so this runs after the initial migration.
 */
package com.selravex.core.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.renvalio.mickeydb.Migration;

public class DefaultMainDBMigrationAddSortOrder extends Migration {

    @Override
    public void onBeforeUp(SQLiteDatabase database) {
    }

    @Override
    public void up(SQLiteDatabase database) {
        database.execSQL("alter table BookFavoriteInfo add column sortOrder integer ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase database) {
    }
}
