package com.selravex.ebooksearch;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selravex.core.downloader.CancelDownloadFilter;
import com.selravex.core.downloader.DownloadTask;
import com.selravex.core.downloader.Downloader;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.DownloadFileTask;
import com.selravex.core.util.ImagesUtils;
import com.renvalio.mickeydb.Mickey;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers tying OPDS entries and catalog URLs to stored Ebook and EbookFile records, and to
 * the per-book download directory on disk.
 */
public class EbookRecordHelper {


    /**
     * Method to get the title of the ebook based on the book id of its file.
     * The file url without its extension is used as the unique id of the book.
     *
     * @param bookId book id of the downloaded file
     */
    public static String getEbookName(long bookId) {
        String fileUrl = Mickey.query().
                expr("bookId", " = ", bookId).
                firstString(EbookDBContract.EbookFile.CONTENT_URI, "url");
        // The last dot-separated part is dropped and the rest is rejoined with dots, so "a.b.epub"
        // gives "a.b". A url with no dot gives an empty string.
        String[] arrOfString = fileUrl.split("\\.");
        String file = "";
        for (int j = 0; j < arrOfString.length - 1; j++) {
            file = file + arrOfString[j];
            if (j < arrOfString.length - 2)
                file = file + ".";
        }
        // The stripped url is matched against uniqueId, so a book is only found if its uniqueId
        // equals its file url without the extension.
        return Mickey.
                query().
                expr("uniqueId", " = ", file).
                firstString(EbookDBContract.Ebook.CONTENT_URI, "title");
    }

    /**
     * Method to find a book using entry and catalogUrl.
     *
     * @param entry      OPDS entry
     * @param catalogUrl Catalog url
     * @return id of the book
     */
    public static long getEbookId(OPDSEntry entry, String catalogUrl) {
        // A null entry yields 0. Callers treat any id of 0 or less as "no such book".
        if (entry != null) {
            return Mickey.query().
                    expr("uniqueId", " = ", entry.uniqueId).
                    and().
                    expr("catalogUrl", " = ", catalogUrl).
                    firstLong(EbookDBContract.Ebook.CONTENT_URI, "_id");
        }
        return 0;
    }

    /**
     * Method to get the state of the download
     *
     * @param entry      OPDS entry
     * @param catalogUrl Url of the catalogue
     * @return state of the download
     * 0  - the book is not downloaded
     * 1  - the book has a file that is not downloaded yet
     * 2  - the book is already downloaded
     */
    public static int getEbookState(OPDSEntry entry, String catalogUrl) {

        // A null entry also lands in state 0, because getEbookId returns 0 for it.
        long bookId = getEbookId(entry, catalogUrl);
        if (bookId > 0) {
            if (Mickey.query().
                    expr("bookId", " = ", bookId).
                    and().expr("downloaded", " LIKE ", false).
                    exists(EbookDBContract.EbookFile.CONTENT_URI)) {
                return Downloader.STATE_DOWNLOADING; //the book has a file that is not downloaded yet
            } else return Downloader.STATE_DOWNLOADED;//the book is already downloaded
            } else {
            return Downloader.STATE_NOT_SAVED; //the book is not downloaded
        }
    }

    /**
     * Returns 2 if any downloaded file of the book has exactly this extension, and 0 otherwise,
     * including when no book exists. The comparison is case-sensitive.
     */
    public static int checkEbookExtension(final OPDSEntry entry, String catalogUrl, String extension) {

        long bookId = getEbookId(entry, catalogUrl);
        List<EbookFileRecord> files = null;
        if (bookId > 0) {
            files = Mickey.query().
                    expr("bookId", " = ", bookId).
                    and().
                    expr("downloaded", " = ", true).
                    select(EbookDBContract.EbookFile.CONTENT_URI);
        } else
            return Downloader.STATE_NOT_SAVED;//the book has not been downloaded yet

        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getExtension().equals(extension)) {
                    return Downloader.STATE_DOWNLOADED; //files with this extension exist
                }
            }
        } else return Downloader.STATE_NOT_SAVED;
        return Downloader.STATE_NOT_SAVED;
    }

    /**
     * Method fot get downloaded book  based on entry and catalogUrl.
     *
     * @param entry      OPDS entry
     * @param catalogUrl Catalog url
     * @return List of the EbookFileRecord
     */

    public static List<EbookFileRecord> getEbook(OPDSEntry entry, String catalogUrl) {
        long bookId = getEbookId(entry, catalogUrl);
        return Mickey.query().
                expr("bookId", " = ", bookId).
                and().
                expr("downloaded", " = ", true).
                select(EbookDBContract.EbookFile.CONTENT_URI);
    }


    /**
     * Method to check is there is downloaded files for this book or not.
     *
     * @param bookId id of the book
     */

    public static boolean isAnyFileDownloaded(long bookId) {

        // The result is true or false only, with no count, so a single downloaded file is enough.
        return Mickey.query().
                expr("bookId", " = ", bookId).
                and().expr("downloaded", " LIKE ", true).
                exists(EbookDBContract.EbookFile.CONTENT_URI);

    }


    /**
     * Method to delete ebook
     *
     * @param bookId id of the book
     */
    public static boolean deleteEbook(Context context, long bookId) {
        if (bookId > 0) {
            // Running tasks for this book are cancelled before its records and directory are
            // removed, so that no task is left working on a deleted book.
            cancelDownloadForBook(bookId);
            Mickey.query().
                    expr("bookId", " = ", bookId).
                    delete(EbookDBContract.EbookFile.CONTENT_URI, false);
            Mickey.query().
                    expr("_id", " = ", bookId).
                    delete(EbookDBContract.Ebook.CONTENT_URI, true);

            String bookPath = getBookDirPath(bookId);
            if (!TextUtils.isEmpty(bookPath)) {
                try {
                    File bookDir = new File(bookPath);
                    // Only the top level of the directory is cleared. Failures from delete are
                    // ignored and any throwable is swallowed, so true is returned even when files
                    // remain on disk.
                    if ((bookDir != null) && bookDir.exists()) {
                        // A directory can only be deleted once it is empty
                        File[] children = bookDir.listFiles();
                        if (children != null) {
                            for (File child : children) {
                                child.delete();
                            }
                        }
                        bookDir.delete();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
        return false;
    }


    public static boolean getReadFlag(long bookId) {
        return Mickey.query().expr("_id", " = ", bookId).firstBoolean(EbookDBContract.Ebook.CONTENT_URI, "read_flag");
    }


    public static boolean markAsRead(long bookId) {
        if (bookId > 0) {
            ContentValues contentValues = new ContentValues();
            // Stores the inverse of the current flag, so each call toggles it and two calls
            // restore the original value.
            contentValues.put("read_flag", getReadFlag(bookId) != true);
            Mickey.query().expr("_id", " = ", bookId).update(EbookDBContract.Ebook.CONTENT_URI, contentValues, true);
            return true;
        }
        return false;
    }

    /**
     * Returns null for ids of 0 or less. Otherwise the path ends in the id, for example "/42" for
     * book 42, under the app's external Downloads files directory.
     */
    public static String getBookDirPath(long bookId) {
        String dirPath = null;
        if (bookId > 0) {
            dirPath = Mickey.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + bookId;
        }

        return dirPath;
    }

    /**
     * Method to start downloading the book
     *
     * @param entry      OPDS entry
     * @param catalogUrl Catalog url
     * @param fileUrl    URL of the file which want to download
     * @param mimeType   MIME type of the file
     * @return id of the book which is downloading
     */
    public static long downloadEbook(final Context context, final OPDSEntry entry, String catalogUrl, String fileUrl, final String extension, String mimeType) {
        // -1 is returned for an empty url, extension or catalog, and for any throwable below,
        // including a null entry when no record exists yet.
        long result = -1;
        if (TextUtils.isEmpty(fileUrl) ||
                TextUtils.isEmpty(extension) ||
                TextUtils.isEmpty(catalogUrl)) {
            return result;
        }
        long bookId = getEbookId(entry, catalogUrl);
        final EbookRecord ebookRecord;
        try {
            // The metadata of an existing book is not refreshed. Only the first download of a book
            // creates its record.
            if (bookId <= 0) {
                Gson serializer = new Gson();
                ebookRecord = new EbookRecord();

                ebookRecord.setCatalogUrl(catalogUrl);
                ebookRecord.setUniqueId(entry.uniqueId);
                ebookRecord.setAuthors(serializer.toJson(entry.authors));
                ebookRecord.setContributors(serializer.toJson(entry.contributors));
                ebookRecord.setTitle(entry.title);
                ebookRecord.setSubtext(entry.subText);
                ebookRecord.setLanguage(entry.language);
                ebookRecord.setSummary(entry.summary);
                ebookRecord.setContent(entry.content);
                ebookRecord.setRights(entry.rights);
                ebookRecord.setFullEntryURL(entry.fullEntryUrl);
                ebookRecord.setLastUpdated(entry.lastUpdated);
                ebookRecord.setPublished(entry.published);
                ebookRecord.setThumbnailImageURL(entry.thumbnailImageUrl);
                ebookRecord.setCoverImageURL(entry.coverImageUrl);
                ebookRecord.setThumbnailImageBase64Data(entry.thumbnailImageBase64Data);
                ebookRecord.setCoverImageBase64Data(entry.coverImageBase64Data);
                ebookRecord.setExtent(entry.extent);

                ebookRecord.save();
                // The id is taken after save, because the file record below needs it as bookId.
                bookId = ebookRecord.getId();
                if (ebookRecord.getThumbnailImageBase64Data() == null) {
                    // Picasso's into(Target) must be called on the main thread, so the request is
                    // posted there. The record is saved again once the bitmap arrives.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ImagesUtils.createPicassoRequest(context, ebookRecord.getThumbnailImageURL()).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    ebookRecord.setThumbnailImageBase64Data(ImagesUtils.toByteArray(bitmap));
                                    ebookRecord.save();
                                }

                                // If loading fails, the image data stays null and the record keeps
                                // only the URL.
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        }

                    });
                }
                if (ebookRecord.getCoverImageBase64Data() == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ImagesUtils.createPicassoRequest(context, ebookRecord.getCoverImageURL()).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    ebookRecord.setCoverImageBase64Data(ImagesUtils.toByteArray(bitmap));
                                    ebookRecord.save();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        }

                    });
                }
            }
            Mickey.
                    query().
                    expr("bookId", " = ", bookId).
                    and().expr("mimeType", " LIKE ", mimeType)
                    .delete(EbookDBContract.EbookFile.CONTENT_URI);

            EbookFileRecord record = new EbookFileRecord();
            record.setUrl(fileUrl);
            record.setBookId(bookId);
            record.setFileName(fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            record.setExtension(extension);
            record.setMimeType(mimeType);
            record.setDownloadProgress(0);
            record.setDownloaded(false);
            // Wall-clock time in milliseconds.
            record.setDownloadDate(System.currentTimeMillis());
            record.save();

            List<EbookFileRecord> records = new ArrayList<>();
            records.add(record);

            startDownload(records);
            result = bookId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;

    }

    /**
     * Restarts every file of every book whose downloaded flag is false, not only the files of one
     * book.
     */
    public static void resumeDownloading() {
        List<EbookFileRecord> unsuccessDownloadingFiles = Mickey.query().
                expr("downloaded", " = ", false).
                select(EbookDBContract.EbookFile.CONTENT_URI);
        startDownload(unsuccessDownloadingFiles);
    }

    /**
     * Method to start downloading the book
     *
     * @param files    list of the downloading files
     */
    public static void startDownload(List<EbookFileRecord> files) {
        // A null or empty list does nothing, and Downloader is not called.
        if (files == null || files.size() == 0) return;
        List<DownloadTask> tasks = new ArrayList<>();
        for (EbookFileRecord file : files) {
            tasks.add(new EbookDownloadTask(file));
        }
        Downloader.startDownload(tasks);
    }

    /**
     * Method to cancel downloading book
     *
     * @param bookId id of the book which is downloading
     */
    public static void cancelDownloadForBook(final long bookId) {
        Downloader.cancelDownload(new CancelDownloadFilter() {
            @Override
            public boolean shouldCancel(DownloadTask task) {
                // Only ebook tasks of this exact book match. Download tasks of other kinds are
                // never cancelled here.
                return task instanceof EbookDownloadTask && ((EbookDownloadTask) task).ebookFileRecord.getBookId() == bookId;
            }
        });
    }

    public static void openEbookFile(Context context, EbookFileRecord record) {
        if (record != null) {
            // Builds the same path that getBookDirPath uses for the book's directory, plus the
            // stored file name. A null record does nothing.
            String filePath = getBookDirPath(record.getBookId()) + "/" + record.getFileName();
            DownloadFileTask.openDownloadedFile(context, null, filePath, record.getMimeType());
        }
    }
}
