package com.renvalio.mickeydb;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public class AsyncQueryManager extends AsyncQueryHandler {
    int token = 0;

    public AsyncQueryManager(Context context) {
        super(context.getContentResolver());
    }

    /**
     * Needs Mickey.init to have run first, or this throws MickeyNotInitializedException.
     */
    public AsyncQueryManager() {
        super(Mickey.getContentResolver());
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // The cookie holds a weak reference to the query that started this request
        WeakReference<AsyncQuery> queryRef = (WeakReference<AsyncQuery>) cookie;
        // If the query object was collected, no callback runs and the cursor is closed.
        AsyncQuery query = queryRef.get();
        if (query != null) {
            query.complete(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
