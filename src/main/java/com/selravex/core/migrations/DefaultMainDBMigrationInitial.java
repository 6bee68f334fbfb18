/*
 * Creates the BookFavoriteInfo table for favorite catalog entries, with an autoincrement _id key
 * and columns close to the OPDSEntry fields; both hooks are empty.
 */
package com.selravex.core.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.renvalio.mickeydb.Migration;

public class DefaultMainDBMigrationInitial extends Migration {

    @Override
    public void onBeforeUp(SQLiteDatabase database) {
    }

    @Override
    public void up(SQLiteDatabase database) {
        // Code that reads or writes favorites must use these exact column names, including
        // audioAcquisitonLinks. List-valued fields get single text columns, so each list must be
        // turned into one value. The image data columns are blobs. SQLite gives the boolean column
        // numeric affinity, so isSound is stored as a number.
        database.execSQL("create table BookFavoriteInfo ( _id integer " +
                "primary key autoincrement, " +
                " catalogUrl text, " +
                " title text, " +
                "fullEntryTitle text, " +
                "subtext text, " +
                "language text, " +
                "summary text, " +
                "content text, " +
                "rights text, " +
                "fullEntryURL text, " +
                "lastUpdated text, " +
                "uniqueId text, " +
                "published text, " +
                "price text, " +
                "thumbnailImageURL text, " +
                "coverImageURL text, " +
                "htmlAcquisitionURL text, " +
                "epubBookAcquisitionURL text, " +
                "mobiBookAcquisitionURL text, " +
                "cbrBookAcquisitionURL text, " +
                "cbzBookAcquisitionURL text, " +
                "pdfBookAcquisitionURL text, " +
                "fb2BookAcquisitionURL text, " +
                "htmlURL text, " +
                "contentsUrl text, " +
                "isSound boolean, " +
                "extent integer, " +
                "audioAcquisitonLinks text, " +
                "contributors text, " +
                "categories text, " +
                "inkstoneCategories text, " +
                "inkstoneGenres text, " +
                "inkstoneTags text, " +
                "authors text, " +
                "thumbnailImageBase64Data blob, " +
                "coverImageBase64Data blob " +
                ") ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase database) {
    }
}
