/*
 * Creates the first database schema: up issues two create table statements, Ebook for catalog
 * entries and EbookFile for files tied to a book. The before and after hooks around up do nothing
 * here.
 */
package com.selravex.ebooksearch.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.renvalio.mickeydb.Migration;

public class DefaultEbookDBMigrationInitialMigration extends Migration {

    @Override
    public void up(SQLiteDatabase database) {
        // With autoincrement on the integer primary key, SQLite hands out increasing _id values
        // and does not reuse those of deleted rows. SQLite has no separate boolean storage class,
        // so read_flag gets numeric affinity.
        database.execSQL("create table Ebook ( _id integer primary key autoincrement, "
                + " catalogUrl text, "
                + "uniqueId text, "
                + " authors text, "
                + "contributors text, "
                + "title text, "
                + "subtext text, "
                + "language text, "
                + "summary text, "
                + "content text, "
                + "rights text, "
                + "fullEntryURL text, "
                + "lastUpdated text, "
                + "published text, "
                + "thumbnailImageURL text, "
                + "coverImageURL text, "
                + "thumbnailImageBase64Data blob, "
                + "coverImageBase64Data blob, "
                + "extent integer, "
                + "read_flag boolean "
                + "  ) ");

        // bookId holds the _id of an Ebook row; no foreign key clause is declared, so SQLite does
        // not enforce that link or cascade deletes.
        database.execSQL("create table EbookFile ( _id integer primary key autoincrement, "
                + " bookId integer, "
                + "url text, "
                + "fileName text, "
                + "extension text, "
                + "mimeType text, "
                + "downloadProgress integer, "
                + "downloaded boolean, "
                + "downloadDate integer "
                + ") ");
    }

    @Override
    public void onBeforeUp(SQLiteDatabase database) {

    }

    @Override
    public void onAfterUp(SQLiteDatabase database) {
    }
}
