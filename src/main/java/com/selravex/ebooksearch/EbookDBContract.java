/*
 * Defines the content-provider contract for the ebook database: an authority resolved once when
 * the class loads, per-table URIs and MIME types, column-name constants, and builders that collect
 * column values for the Ebook, EbookFile and EbookDownloading tables. Each table's CONTENT_URI is
 * derived from BASE_CONTENT_URI, which is derived from CONTENT_AUTHORITY, so the order of these
 * static fields matters. Each table lists the views that read from it in VIEW_URIS, and
 * getReferencingViews gathers those sets into one map keyed by table URI. Deletes go through
 * Mickey's content resolver, and builders are bound to Mickey's application context.
 */
package com.selravex.ebooksearch;

import android.net.Uri;
import android.provider.BaseColumns;

import com.renvalio.mickeydb.AbstractValuesBuilder;
import com.renvalio.mickeydb.Mickey;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Database schema for the Ebook database module. Contains all tables and columns.
 */
public class EbookDBContract {
    /** The authority for the provider. */
    public static final String CONTENT_AUTHORITY = initAuthority();
    /**
     * Runs during static initialization, before BASE_CONTENT_URI is built, so the authority is
     * fixed for the life of the class.
     */
    private static String initAuthority() {
        // Default authority, returned unchanged when the lookup below fails.
        String authority = "com.selravex.ebooksearch.ebookdb";
        try {
            // An optional generated class may override the default authority
            Class<?> classToLoad = EbookDBContract.class.getClassLoader().loadClass("com.selravex.ebooksearch.EbookDBContentProviderAuthority");
            // The field is read with a null receiver, so it must be static, and its value is
            // converted with toString.
            authority = classToLoad.getDeclaredField("CONTENT_AUTHORITY").get(null).toString();
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex) {
        }
        // Any of the four caught reflection failures leaves the default string in place.
        return authority;
    }

    /** Use CONTENT_AUTHORITY to create the base of all URI's. */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Keyed by a table's CONTENT_URI, each value is the set of view URIs that read that table. It
     * stays null until getReferencingViews first runs, so read it through that method rather than
     * directly.
     */
    static Map<Uri, Set<Uri>> REFERENCING_VIEWS;

    /**
     * Builds the map on first use, not when this class initializes: a nested class used first
     * (the library's EbookDownloading.CONTENT_URI) starts that initialization while its own
     * CONTENT_URI and VIEW_URIS are still null.
     */
    static synchronized Map<Uri, Set<Uri>> getReferencingViews() {
        // Later calls return the same cached, unmodifiable map; the method is synchronized, so
        // concurrent first calls build it only once.
        if (REFERENCING_VIEWS != null) {
            return REFERENCING_VIEWS;
        }
        Map<Uri, Set<Uri>> views = new HashMap<Uri, Set<Uri>>();
        // Each put touches a nested class and may start its static initialization, which is why
        // the map is built here rather than in a static field initializer.
        views.put(Ebook.CONTENT_URI, Ebook.VIEW_URIS);
        views.put(EbookFile.CONTENT_URI, EbookFile.VIEW_URIS);
        views.put(EbookDownloading.CONTENT_URI, EbookDownloading.VIEW_URIS);
        // Wrapped as unmodifiable so callers cannot change the shared map; the sets inside are
        // already unmodifiable.
        REFERENCING_VIEWS = Collections.unmodifiableMap(views);
        return REFERENCING_VIEWS;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private EbookDBContract() {}

    /** Delete all rows */
    public static void deleteAll() {
                
        // Each delete passes no selection, so every row of Ebook and then of EbookFile is removed.
        Ebook.delete();
        EbookFile.delete();
                
    }

    /**
     * Column names for the Ebook table; these exact strings are the ContentValues keys the Ebook
     * builder writes.
     */
    interface EbookColumns {
        String CATALOG_URL = "catalogUrl";
        String UNIQUE_ID = "uniqueId";
        String AUTHORS = "authors";
        String CONTRIBUTORS = "contributors";
        String TITLE = "title";
        String SUBTEXT = "subtext";
        String LANGUAGE = "language";
        String SUMMARY = "summary";
        String CONTENT = "content";
        String RIGHTS = "rights";
        String FULL_ENTRY_U_R_L = "fullEntryURL";
        String LAST_UPDATED = "lastUpdated";
        String PUBLISHED = "published";
        String THUMBNAIL_IMAGE_U_R_L = "thumbnailImageURL";
        String COVER_IMAGE_U_R_L = "coverImageURL";
        String THUMBNAIL_IMAGE_BASE64_DATA = "thumbnailImageBase64Data";
        String COVER_IMAGE_BASE64_DATA = "coverImageBase64Data";
        String EXTENT = "extent";
        /**
         * Written as read_flag in snake case, unlike the camelCase names above; code that reads
         * this column must use this exact string.
         */
        String READ_FLAG = "read_flag";

    }

    /** Columns for Ebook table */
    public static class Ebook implements EbookColumns, BaseColumns {
        /** The content URI for this table. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("Ebook").build();

        /** The mime type of a directory of items. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebookdb.Ebook";

        /** The mime type of a single item. */
        public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.ebookdb.Ebook";

        /* Referencing Views */
        static final Set<Uri> VIEW_URIS = Collections.unmodifiableSet(new HashSet<Uri>() {{
            // Created through an anonymous HashSet subclass whose instance initializer adds the
            // entry; reading EbookDownloading.CONTENT_URI here starts EbookDownloading's
            // initialization if it has not already run.
            add(EbookDownloading.CONTENT_URI);
        }});

        /** Matches: /Ebook/[_id] */
        public static Uri buildUriWithId(final long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int delete() {
            // A null selection matches every row; returns the count reported by the resolver.
            return Mickey.getContentResolver().delete(CONTENT_URI, null, null);
        }

        /**
         * Placeholders written as ? in selection are bound in order from selectionArgs; returns
         * the number of rows removed.
         */
        public static int delete(final String selection, final String[] selectionArgs) {
            return Mickey.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Lets the builder target another URI, such as a single-row URI from buildUriWithId,
         * instead of the table URI.
         */
        public static Builder newBuilder(final Uri uri) {
            return new Builder(uri);
        }

        /**
         * Collects column values into the inherited mValues; each setter returns this for
         * chaining, and setting the same column twice keeps only the last value.
         */
        public static class Builder extends AbstractValuesBuilder {
            /**
             * Constructors are private, so builders are only created through newBuilder.
             */
            private Builder(final Uri uri) {
                super(Mickey.getAppContext(), uri);
            }

            private Builder() {
                super(Mickey.getAppContext(), CONTENT_URI);
            }

            public Builder setCatalogUrl(final String value) {
                mValues.put(CATALOG_URL, value);
                return this;
            }

            public Builder setUniqueId(final String value) {
                mValues.put(UNIQUE_ID, value);
                return this;
            }

            public Builder setAuthors(final String value) {
                mValues.put(AUTHORS, value);
                return this;
            }

            public Builder setContributors(final String value) {
                mValues.put(CONTRIBUTORS, value);
                return this;
            }

            public Builder setTitle(final String value) {
                mValues.put(TITLE, value);
                return this;
            }

            public Builder setSubtext(final String value) {
                mValues.put(SUBTEXT, value);
                return this;
            }

            public Builder setLanguage(final String value) {
                mValues.put(LANGUAGE, value);
                return this;
            }

            public Builder setSummary(final String value) {
                mValues.put(SUMMARY, value);
                return this;
            }

            public Builder setContent(final String value) {
                mValues.put(CONTENT, value);
                return this;
            }

            public Builder setRights(final String value) {
                mValues.put(RIGHTS, value);
                return this;
            }

            public Builder setFullEntryURL(final String value) {
                mValues.put(FULL_ENTRY_U_R_L, value);
                return this;
            }

            public Builder setLastUpdated(final String value) {
                mValues.put(LAST_UPDATED, value);
                return this;
            }

            public Builder setPublished(final String value) {
                mValues.put(PUBLISHED, value);
                return this;
            }

            public Builder setThumbnailImageURL(final String value) {
                mValues.put(THUMBNAIL_IMAGE_U_R_L, value);
                return this;
            }

            public Builder setCoverImageURL(final String value) {
                mValues.put(COVER_IMAGE_U_R_L, value);
                return this;
            }

            /**
             * Stores the raw byte array as the column value, regardless of what the column name
             * suggests.
             */
            public Builder setThumbnailImageBase64Data(final byte[] value) {
                mValues.put(THUMBNAIL_IMAGE_BASE64_DATA, value);
                return this;
            }

            public Builder setCoverImageBase64Data(final byte[] value) {
                mValues.put(COVER_IMAGE_BASE64_DATA, value);
                return this;
            }

            public Builder setExtent(final long value) {
                mValues.put(EXTENT, value);
                return this;
            }

            /**
             * The boolean goes into mValues as a Boolean; how it is stored is left to the
             * provider.
             */
            public Builder setReadFlag(final boolean value) {
                mValues.put(READ_FLAG, value);
                return this;
            }

        }

    }

    /**
     * Column names for the EbookFile table, each row belonging to a book through bookId.
     */
    interface EbookFileColumns {
        String BOOK_ID = "bookId";
        String URL = "url";
        String FILE_NAME = "fileName";
        String EXTENSION = "extension";
        String MIME_TYPE = "mimeType";
        String DOWNLOAD_PROGRESS = "downloadProgress";
        String DOWNLOADED = "downloaded";
        String DOWNLOAD_DATE = "downloadDate";

    }

    /** Columns for EbookFile table */
    public static class EbookFile implements EbookFileColumns, BaseColumns {
        /** The content URI for this table. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("EbookFile").build();

        /** The mime type of a directory of items. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebookdb.EbookFile";

        /** The mime type of a single item. */
        public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.ebookdb.EbookFile";

        /* Referencing Views */
        static final Set<Uri> VIEW_URIS;
        static {
            Set<Uri> result= new HashSet<Uri>();
            // EbookDownloading is listed as a view that depends on this table, the same as for
            // Ebook.
            result.add(EbookDownloading.CONTENT_URI);

            // Built in a static block and wrapped as unmodifiable so the shared set cannot be
            // changed after initialization.
            VIEW_URIS = Collections.unmodifiableSet(result);
        }

        /** Matches: /EbookFile/[_id] */
        public static Uri buildUriWithId(final long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int delete() {
            // Removes every row of EbookFile and returns the count.
            return Mickey.getContentResolver().delete(CONTENT_URI, null, null);
        }

        public static int delete(final String selection, final String[] selectionArgs) {
            return Mickey.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static Builder newBuilder(final Uri uri) {
            return new Builder(uri);
        }

        /**
         * Same builder pattern as Ebook.Builder, writing the EbookFile column keys.
         */
        public static class Builder extends AbstractValuesBuilder {
            private Builder(final Uri uri) {
                super(Mickey.getAppContext(), uri);
            }

            private Builder() {
                super(Mickey.getAppContext(), CONTENT_URI);
            }

            /**
             * Stores the owning book's row id.
             */
            public Builder setBookId(final long value) {
                mValues.put(BOOK_ID, value);
                return this;
            }

            public Builder setUrl(final String value) {
                mValues.put(URL, value);
                return this;
            }

            public Builder setFileName(final String value) {
                mValues.put(FILE_NAME, value);
                return this;
            }

            public Builder setExtension(final String value) {
                mValues.put(EXTENSION, value);
                return this;
            }

            public Builder setMimeType(final String value) {
                mValues.put(MIME_TYPE, value);
                return this;
            }

            public Builder setDownloadProgress(final long value) {
                mValues.put(DOWNLOAD_PROGRESS, value);
                return this;
            }

            public Builder setDownloaded(final boolean value) {
                mValues.put(DOWNLOADED, value);
                return this;
            }

            /**
             * Stores the date as a long here, while EbookDownloading's builder takes a String for
             * its column of the same name.
             */
            public Builder setDownloadDate(final long value) {
                mValues.put(DOWNLOAD_DATE, value);
                return this;
            }

        }

    }

    /**
     * Column names for EbookDownloading, the entry that both Ebook and EbookFile list in their
     * VIEW_URIS.
     */
    interface EbookDownloadingColumns {
        String TITLE = "title";
        String SUB_TEXT = "subText";
        String DOWNLOAD_DATE = "downloadDate";
        String AUTHORS = "authors";
        String EXTENT = "extent";
        String THUMBNAIL_IMAGE_U_R_L = "thumbnailImageURL";
        String THUMBNAIL_IMAGE_BASE64_DATA = "thumbnailImageBase64Data";
        String DOWNLOADED_FILES_COUNT = "downloadedFilesCount";
        String OVERALL_PROGRESS = "overallProgress";

    }

    /** Columns for EbookDownloading table */
    public static class EbookDownloading implements EbookDownloadingColumns, BaseColumns {
        /** The content URI for this table. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("EbookDownloading").build();

        /** The mime type of a directory of items. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ebookdb.EbookDownloading";

        /** The mime type of a single item. */
        public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.ebookdb.EbookDownloading";

        /* Referencing Views */
        static final Set<Uri> VIEW_URIS;
        static {
            // No other view depends on EbookDownloading, so its set stays empty.
            Set<Uri> result= new HashSet<Uri>();

            VIEW_URIS = Collections.unmodifiableSet(result);
        }

        /** Matches: /EbookDownloading/[_id] */
        public static Uri buildUriWithId(final long id) {
            // Same pattern as the other tables, with EbookDownloading as the path segment.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int delete() {
            // Removes every row of EbookDownloading and returns the count; deleteAll never calls
            // this.
            return Mickey.getContentResolver().delete(CONTENT_URI, null, null);
        }

        public static int delete(final String selection, final String[] selectionArgs) {
            return Mickey.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static Builder newBuilder(final Uri uri) {
            return new Builder(uri);
        }

        /**
         * Same builder pattern as the other tables, writing the EbookDownloading column keys.
         */
        public static class Builder extends AbstractValuesBuilder {
            private Builder(final Uri uri) {
                super(Mickey.getAppContext(), uri);
            }

            private Builder() {
                super(Mickey.getAppContext(), CONTENT_URI);
            }

            public Builder setTitle(final String value) {
                mValues.put(TITLE, value);
                return this;
            }

            public Builder setSubText(final String value) {
                mValues.put(SUB_TEXT, value);
                return this;
            }

            public Builder setDownloadDate(final String value) {
                mValues.put(DOWNLOAD_DATE, value);
                return this;
            }

            public Builder setAuthors(final String value) {
                mValues.put(AUTHORS, value);
                return this;
            }

            public Builder setExtent(final long value) {
                mValues.put(EXTENT, value);
                return this;
            }

            public Builder setThumbnailImageURL(final String value) {
                mValues.put(THUMBNAIL_IMAGE_U_R_L, value);
                return this;
            }

            public Builder setThumbnailImageBase64Data(final byte[] value) {
                mValues.put(THUMBNAIL_IMAGE_BASE64_DATA, value);
                return this;
            }

            /**
             * Stores the count as a double value.
             */
            public Builder setDownloadedFilesCount(final double value) {
                mValues.put(DOWNLOADED_FILES_COUNT, value);
                return this;
            }

            /**
             * Stores the progress as a String value.
             */
            public Builder setOverallProgress(final String value) {
                mValues.put(OVERALL_PROGRESS, value);
                return this;
            }

        }

    }

}
