/*
 * Receives the cursor produced when an asynchronous query finishes.
 */
package com.renvalio.mickeydb;

import android.database.Cursor;

public interface AsyncQueryCallback {

    void onQueryComplete(Cursor cursor);
}
