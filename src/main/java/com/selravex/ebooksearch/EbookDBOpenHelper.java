package com.selravex.ebooksearch;

import android.content.Context;

/**
 * The SQLite open helper used by this module to store all tables in the Ebook database.
 */
public class EbookDBOpenHelper extends AbstractEbookDBOpenHelper {

    /**
     * All schema handling is inherited; this constructor only passes the context on.
     */
    public EbookDBOpenHelper(final Context context) {
        super(context);
    }

}
