/*
 * Groups a feed's facets by name and keeps one optional default facet, setting two flags as facets
 * are added. addFacet creates a group's list the first time that name appears.
 */
package com.selravex.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OPDSFacets implements Serializable {
    private static final long serialVersionUID = -5757155057021754920L;

    public OPDSFacetGroups facetGroups;
    public OPDSFacet defaultFacet;
    public boolean isAnyFacetActive;
    /**
     * Set once any added facet is marked default.
     */
    boolean usesInkstoneOPDSExtensions;

    public OPDSFacets() {
        facetGroups = new OPDSFacetGroups();
    }

    public void addFacet(String title, String groupName, String url, int thrCount, boolean isActive, boolean isDefault) {
        // Facets missing a title, group name or URL are dropped without notice.
        if (title != null && groupName != null && url != null) {
            ArrayList<OPDSFacet> facetArrayList = facetGroups.get(groupName);

            if (facetArrayList == null) {
                facetArrayList = new ArrayList<>();
                facetGroups.put(groupName, facetArrayList);
            }

            // Both flags only ever turn on; they report whether any facet added so far had that
            // property.
            if (isDefault) {
                usesInkstoneOPDSExtensions = true;
            }
            if (isActive) {
                isAnyFacetActive = true;
            }

            facetArrayList.add(new OPDSFacet(title, groupName, url, thrCount, isActive, isDefault));
        }
    }

    public void addDefaultFacet(String title, String groupName, String url) {
        if (title != null && groupName != null && url != null) {
            // Each call replaces the previous default. It is stored as active, not default, with a
            // zero count, and goes into no group.
            defaultFacet = new OPDSFacet(title, groupName, url, 0, true, false);
        }
    }

    /**
     * Counts groups, not facets.
     */
    public int facetGroupCount() {
        return facetGroups.size();
    }
}
