/*
 * Holds the outcome of an asynchronous query; complete records the cursor, marks it done, then
 * notifies the callback.
 */
package com.renvalio.mickeydb;

import android.database.Cursor;

public class AsyncQuery {

    AsyncQueryCallback callback;

    private Cursor cursor;
    private boolean done;

    void complete(Cursor cursor) {
        done = true;
        this.cursor = cursor;
        callback.onQueryComplete(cursor);
    }
}
