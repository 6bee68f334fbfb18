/*
 * Immutable, serializable link with a type, href, title and buy flag.
 */
package com.selravex.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Link implements Serializable {
    private static final long serialVersionUID = 6594329431275516396L;

    public final String type;
    public final String href;
    public final String title;
    public final boolean isBuyLink;

    /**
     * Defaults isBuyLink to false.
     */
    public Link(String type, String href, String title) {
        this(type, href, title, false);
    }

    public Link(String type, String href, String title, boolean isBuyLink) {
        this.type = type;
        this.href = href;
        this.title = title;
        this.isBuyLink = isBuyLink;
    }

    /**
     * Returns false for a null link or a null or empty href, and true otherwise, whatever the type
     * or title.
     */
    public static boolean isNotEmpty(Link link){
        return link != null && !TextUtils.isEmpty(link.href);
    }
}
