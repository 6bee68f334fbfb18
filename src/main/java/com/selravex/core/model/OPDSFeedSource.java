/*
 * Describes one catalog source shown to the user: kind, URL, icon resource, title and subtitle.
 */
package com.selravex.core.model;

import java.io.Serializable;

public class OPDSFeedSource implements Serializable {
    private static final long serialVersionUID = 5555393912970416966L;

    public enum Type {
        OPDS,
        WEB,
        URL_SCHEME,
        ITUNES
    }

    /**
     * Defaults to OPDS, so the no-argument constructor gives an OPDS source whose other fields are
     * null or zero.
     */
    public Type type = Type.OPDS;
    public String url;
    public int iconResId;
    public String title;
    public String subtitle;

    public OPDSFeedSource() {
    }

    public OPDSFeedSource(Type type, String url, int iconResId, String title, String subtitle) {
        this();
        this.type = type;
        this.url = url;
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
    }
}
