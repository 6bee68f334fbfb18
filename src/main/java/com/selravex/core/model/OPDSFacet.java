/*
 * One facet of a catalog feed, with title, group, URL, count and active and default flags. Only
 * code in this package can construct it.
 */
package com.selravex.core.model;

import java.io.Serializable;

public class OPDSFacet implements Serializable {
    private static final long serialVersionUID = -7321029083716627697L;

    public String title;
    public String groupName;
    public String url;
    public int thrCount;
    public boolean isActive;
    public boolean isDefault;

    OPDSFacet(String title, String groupName, String url, int thrCount, boolean isActive, boolean isDefault) {
        this.title = title;
        this.groupName = groupName;
        this.url = url;
        // Negative counts are clamped, so -3 is stored as 0.
        this.thrCount = Math.max(thrCount, 0);
        this.isActive = isActive;
        this.isDefault = isDefault;
    }
}
