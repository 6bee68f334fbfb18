package com.renvalio.mickeydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Builds and upgrades the schema from migrations: the migration for version n takes the database
 * from version n to n + 1.
 */
public abstract class MickeyOpenHelper extends SQLiteOpenHelper {

    public MickeyOpenHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected abstract Migration createMigration(int version);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        applyMigrations(db, oldVersion, newVersion);
    }

    protected void applyMigrations(SQLiteDatabase db, int from, int to) {
        for (int version = from; version < to; version++) {
            Migration migration = createMigration(version);
            migration.onBeforeUp(db);
            migration.up(db);
            migration.onAfterUp(db);
        }
    }
}
