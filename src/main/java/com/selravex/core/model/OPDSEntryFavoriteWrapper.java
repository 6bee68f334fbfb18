/*
 * An OPDSEntry with two extra values, favoriteId and opdsCatalogUrl.
 */
package com.selravex.core.model;

public class OPDSEntryFavoriteWrapper extends OPDSEntry {
    private static final long serialVersionUID = -3956648696122156755L;

    public long favoriteId;

    public String opdsCatalogUrl;
}
