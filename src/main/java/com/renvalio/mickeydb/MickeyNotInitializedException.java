package com.renvalio.mickeydb;

/**
 * Thrown by Mickey.getInstance when Mickey.init has not run yet.
 */
public class MickeyNotInitializedException extends RuntimeException {

    public MickeyNotInitializedException() {
        super("Mickey.init(Context) must be called first");
    }
}
