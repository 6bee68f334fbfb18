package com.renvalio.mickeydb;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvalio.mickeydb.util.Closeables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a selection from expressions, each value bound as a ? argument, and runs it against a
 * content URI. Expressions are joined by calling and() between them.
 */
public class Query {

    private final Context mContext;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    /**
     * The manager is for asynchronous queries, which this class does not run.
     */
    public Query(Context context, AsyncQueryManager queryManager) {
        mContext = context;
    }

    /**
     * Adds column + operator + ?, for example expr("_id", " = ", 42). A boolean binds as 1 or 0,
     * as SQLite stores it; a null value is compared with NULL and so matches no row.
     */
    public Query expr(String column, String operator, Object value) {
        mSelection.append(column).append(operator);
        if (value == null) {
            mSelection.append("NULL");
        } else {
            mSelection.append('?');
            mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    public Query and() {
        mSelection.append(" AND ");
        return this;
    }

    /**
     * Adds a caller's raw selection, in parentheses and joined with AND to what is already there.
     */
    Query where(String selection, String[] selectionArgs) {
        if (!TextUtils.isEmpty(selection)) {
            if (mSelection.length() > 0) {
                and();
            }
            mSelection.append('(').append(selection).append(')');
            if (selectionArgs != null) {
                mArgs.addAll(Arrays.asList(selectionArgs));
            }
        }
        return this;
    }

    String getSelection() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    String[] getSelectionArgs() {
        return mArgs.toArray(new String[mArgs.size()]);
    }

    public boolean exists(Uri uri) {
        return count(uri) > 0;
    }

    public int count(Uri uri) {
        Cursor cursor = query(uri, new String[] { "count(*)" }, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    public <T extends ActiveRecord> List<T> select(Uri uri) {
        return select(uri, null);
    }

    /**
     * Builds the matching records with the ActiveRecordFactory of the source behind the URI.
     */
    @SuppressWarnings("unchecked")
    public <T extends ActiveRecord> List<T> select(Uri uri, String sortOrder) {
        ActiveRecordFactory<?> factory = getActiveRecordFactory(uri);
        List<T> records = new ArrayList<T>();
        Cursor cursor = query(uri, factory.getProjection(), sortOrder);
        try {
            while (cursor.moveToNext()) {
                records.add((T) factory.create(cursor));
            }
        } finally {
            Closeables.closeQuietly(cursor);
        }
        return records;
    }

    /**
     * The column's value in the first matching row, or null when no row matches.
     */
    public String firstString(Uri uri, String column) {
        Cursor cursor = query(uri, new String[] { column }, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    /**
     * The column's value in the first matching row, or 0 when no row matches.
     */
    public long firstLong(Uri uri, String column) {
        Cursor cursor = query(uri, new String[] { column }, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    /**
     * The column's value in the first matching row, or false when no row matches.
     */
    public boolean firstBoolean(Uri uri, String column) {
        Cursor cursor = query(uri, new String[] { column }, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    public int delete(Uri uri) {
        return delete(uri, true);
    }

    /**
     * With notify false, the provider sends no change notification.
     */
    public int delete(Uri uri, boolean notify) {
        return getContentResolver().delete(withNotify(uri, notify), getSelection(), getSelectionArgs());
    }

    public int update(Uri uri, ContentValues values, boolean notify) {
        return getContentResolver().update(withNotify(uri, notify), values, getSelection(), getSelectionArgs());
    }

    private Cursor query(Uri uri, String[] projection, String sortOrder) {
        return getContentResolver().query(uri, projection, getSelection(), getSelectionArgs(), sortOrder);
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    private static Uri withNotify(Uri uri, boolean notify) {
        return notify ? uri : uri.buildUpon().appendQueryParameter(MickeyContentProvider.PARAM_NOTIFY, "false").build();
    }

    /**
     * Asks the provider behind the URI, which runs in this process, for its records' factory.
     */
    private ActiveRecordFactory<?> getActiveRecordFactory(Uri uri) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient(uri);
        try {
            return ((MickeyContentProvider) client.getLocalContentProvider()).getActions(uri).getActiveRecordFactory();
        } finally {
            client.release();
        }
    }
}
