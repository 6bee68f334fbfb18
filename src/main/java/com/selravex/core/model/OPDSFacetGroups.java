package com.selravex.core.model;

import android.support.v4.util.SimpleArrayMap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Maps each group name to the list of facets added under it.
 */
public class OPDSFacetGroups extends SimpleArrayMap<String, ArrayList<OPDSFacet>> implements Serializable {
    private static final long serialVersionUID = 4576291161199140681L;

    public OPDSFacetGroups() {
        super();
    }
}
