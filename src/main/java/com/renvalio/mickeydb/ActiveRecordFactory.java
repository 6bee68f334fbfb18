/*
 * Supplies what a typed record lookup needs: a cursor-to-record mapper, content URI and column
 * projection.
 */
package com.renvalio.mickeydb;

import android.database.Cursor;
import android.net.Uri;

public abstract class ActiveRecordFactory<T extends ActiveRecord> {

    public abstract T create(Cursor cursor);

    public abstract Uri getContentUri();

    public abstract String[] getProjection();
}
