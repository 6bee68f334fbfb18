/*
 * One page of a catalog feed: entries, paging and search URLs, facets and publisher name. The
 * entry list starts empty, while facets and the strings stay null until set.
 */
package com.selravex.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OPDSFeed implements Serializable {
    private static final long serialVersionUID = 6954906907308986674L;

    public List<OPDSEntry> opdsEntries;
    public String id;
    public String title;
    public String moreEntriesUrl;
    public String searchUrlStringTemplate;
    public String openSearchDescriptionUrl;
    public int itemsPerPage;
    public OPDSFacets facets;
    public String catalogPublisherName;

    public OPDSFeed() {
        opdsEntries = new ArrayList<>();
    }
}
