package com.renvalio.mickeydb;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.renvalio.mickeydb.util.Closeables;

/**
 * One row of a source. An id of 0 means the row has not been inserted yet.
 */
public abstract class ActiveRecord {

    private final Uri mContentUri;
    private long mId;

    public ActiveRecord(Uri contentUri) {
        mContentUri = contentUri;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    protected abstract String[] _getProjection();

    /**
     * Returns a builder holding the columns that changed since the last load or save.
     */
    protected abstract AbstractValuesBuilder createBuilder();

    public abstract void makeDirty(boolean dirty);

    protected abstract void setPropertiesFromCursor(Cursor cursor);

    /**
     * Inserts the record when its id is 0 and takes the new id, otherwise writes the changed
     * columns to its row. Afterwards no column is dirty.
     */
    public void save() {
        AbstractValuesBuilder builder = createBuilder();
        if (mId == 0) {
            mId = ContentUris.parseId(builder.insert());
        } else if (builder.mValues.size() > 0) {
            builder.update(mId);
        }
        makeDirty(false);
    }

    /**
     * Reads the record's row again; a record whose row does not exist is left as it is.
     */
    public void reload() {
        Cursor cursor = Mickey.getContentResolver().query(ContentUris.withAppendedId(mContentUri, mId),
                _getProjection(), null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                setPropertiesFromCursor(cursor);
                makeDirty(false);
            }
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }
}
