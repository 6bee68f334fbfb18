package com.renvalio.mickeydb;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the sources of one database. Each URI is matched to a code, and the code's actions run
 * the SQL. All reads and writes go through one open helper and so one database connection, which
 * also keeps the helper's temp views visible.
 */
public abstract class MickeyContentProvider extends ContentProvider {
    /**
     * A URI with this query parameter set to false changes rows without notifying anyone.
     */
    static final String PARAM_NOTIFY = "mickey_notify";

    private final boolean mDebug;
    private UriMatcher mUriMatcher;
    private String[] mContentTypes;
    private MickeyOpenHelper mOpenHelper;

    public MickeyContentProvider(boolean debug) {
        mDebug = debug;
    }

    protected abstract UriMatcher createUriMatcher();

    /**
     * Indexed by the URI matcher's codes.
     */
    protected abstract String[] createContentTypes();

    protected abstract MickeyOpenHelper createOpenHelper(Context context);

    /**
     * The URIs of the views that read from the source behind a collection URI; may be null.
     */
    protected abstract Set<Uri> getRelatedUris(Uri uri);

    protected abstract ContentProviderActions createActions(int id);

    @Override
    public boolean onCreate() {
        mUriMatcher = createUriMatcher();
        mContentTypes = createContentTypes();
        mOpenHelper = createOpenHelper(getContext());
        return true;
    }

    ContentProviderActions getActions(Uri uri) {
        return createActions(mUriMatcher.match(uri));
    }

    @Override
    public String getType(Uri uri) {
        int code = mUriMatcher.match(uri);
        return code == UriMatcher.NO_MATCH ? null : mContentTypes[code];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getActions(uri).query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentProviderActions actions = getActions(uri);
        long id = actions.insert(getDatabase(), values);
        notifyChange(uri, actions);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentProviderActions actions = getActions(uri);
        int count = actions.update(getDatabase(), uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, actions);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentProviderActions actions = getActions(uri);
        int count = actions.delete(getDatabase(), uri, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, actions);
        }
        return count;
    }

    /**
     * Applies all operations in one transaction: either all of them are stored or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Notifies the URI, its related view URIs (for a row URI those of its collection too) and the
     * actions' notify URIs.
     */
    private void notifyChange(Uri uri, ContentProviderActions actions) {
        if ("false".equals(uri.getQueryParameter(PARAM_NOTIFY))) {
            return;
        }
        Uri baseUri = uri.buildUpon().clearQuery().build();
        Set<Uri> uris = new LinkedHashSet<Uri>();
        uris.add(baseUri);
        addAll(uris, getRelatedUris(baseUri));
        List<String> segments = baseUri.getPathSegments();
        if (segments.size() > 1 && TextUtils.isDigitsOnly(baseUri.getLastPathSegment())) {
            String path = baseUri.getPath();
            addAll(uris, getRelatedUris(baseUri.buildUpon().path(path.substring(0, path.lastIndexOf('/'))).build()));
        }
        addAll(uris, actions.getNotifyUris(this, uri));
        for (Uri notifyUri : uris) {
            if (mDebug) {
                Log.d(Mickey.TAG, "notifyChange " + notifyUri);
            }
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }
    }

    private static void addAll(Set<Uri> uris, Collection<Uri> more) {
        if (more != null) {
            uris.addAll(more);
        }
    }
}
