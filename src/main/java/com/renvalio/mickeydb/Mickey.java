/*
 * Process-wide singleton holding the application context and one AsyncQueryManager, which static
 * helpers reach through getInstance. init must run before any other static call; otherwise
 * getInstance throws MickeyNotInitializedException. Later init calls are ignored, so the context
 * from the first call is the one kept.
 */
package com.renvalio.mickeydb;

import android.content.ContentResolver;
import android.content.Context;

public class Mickey {
    static final String TAG = Mickey.class.getSimpleName();

    private Context context;
    private AsyncQueryManager queryManager;
    private boolean debuggable;

    private static Mickey instance;

    public static Mickey getInstance() {
        if (instance == null) {
            throw new MickeyNotInitializedException();
        }
        return instance;
    }

    private Mickey(Context context) {
        this(context, false);
    }

    private Mickey(Context context, boolean debuggable) {
        // Stores the application context, so the singleton does not keep the caller's own context,
        // such as an activity, alive.
        this.context = context.getApplicationContext();
        queryManager = new AsyncQueryManager(this.context);
        this.debuggable = debuggable;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new Mickey(context);
        }
    }

    /**
     * Each call builds a new Query that shares the single context and query manager.
     */
    protected Query createQuery() {
        return new Query(context, queryManager);
    }

    public static Query query() {
        return getInstance().createQuery();
    }

    protected Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return getInstance().getContext();
    }

    protected ContentResolver getResolver() {
        return context.getContentResolver();
    }

    public static ContentResolver getContentResolver() {
        return getInstance().getResolver();
    }

    protected AsyncQueryManager getManager() {
        return queryManager;
    }

    public static AsyncQueryManager getQueryManager() {
        return getInstance().getManager();
    }
}
