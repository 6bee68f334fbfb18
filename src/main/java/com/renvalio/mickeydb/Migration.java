package com.renvalio.mickeydb;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step. MickeyOpenHelper runs onBeforeUp, up and onAfterUp in that order.
 */
public abstract class Migration {

    public abstract void onBeforeUp(SQLiteDatabase database);

    public abstract void up(SQLiteDatabase database);

    public abstract void onAfterUp(SQLiteDatabase database);
}
