package com.renvalio.mickeydb;

import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Collects column values for one source; subclasses add typed setters that put into mValues.
 */
public abstract class AbstractValuesBuilder {

    private final Context mContext;
    private final Uri mUri;
    protected ContentValues mValues = new ContentValues();

    public AbstractValuesBuilder(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * Inserts the values and returns the new row's URI.
     */
    Uri insert() {
        return mContext.getContentResolver().insert(mUri, mValues);
    }

    /**
     * Writes the values to the row with this id.
     */
    int update(long id) {
        return mContext.getContentResolver().update(ContentUris.withAppendedId(mUri, id), mValues, null, null);
    }
}
