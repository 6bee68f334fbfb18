package com.renvalio.mickeydb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Runs the provider's SQL for one URI shape on one source (a table or a view). The selection is
 * the caller's selection joined with AND to the expressions the URI's segments add.
 */
public abstract class ContentProviderActions {

    public abstract String getSourceName();

    public abstract ActiveRecordFactory<?> getActiveRecordFactory();

    /**
     * URIs to notify besides the changed URI and its related URIs; may be null.
     */
    public abstract List<Uri> getNotifyUris(MickeyContentProvider provider, Uri uri);

    /**
     * Adds the expressions a URI's path segments stand for, such as the row id; none by default.
     */
    public void addQueryExpressionsFromUriSegmentParams(Uri uri, Query query) {
    }

    Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Query query = createQuery(uri, selection, selectionArgs);
        return db.query(getSourceName(), projection, query.getSelection(), query.getSelectionArgs(), null, null, sortOrder);
    }

    long insert(SQLiteDatabase db, ContentValues values) {
        return db.insertOrThrow(getSourceName(), null, values);
    }

    int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Query query = createQuery(uri, selection, selectionArgs);
        return db.update(getSourceName(), values, query.getSelection(), query.getSelectionArgs());
    }

    int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        Query query = createQuery(uri, selection, selectionArgs);
        return db.delete(getSourceName(), query.getSelection(), query.getSelectionArgs());
    }

    private Query createQuery(Uri uri, String selection, String[] selectionArgs) {
        // Only builds the selection, so it needs no context.
        Query query = new Query(null, null);
        addQueryExpressionsFromUriSegmentParams(uri, query);
        return query.where(selection, selectionArgs);
    }
}
