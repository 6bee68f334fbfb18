/*
 * A serializable ArrayList of OPDSFeedSource items that adds no behaviour.
 */
package com.selravex.core.model;

import java.util.ArrayList;

public class OPDSFeedSourcesList extends ArrayList<OPDSFeedSource> {
    private static final long serialVersionUID = 6755734259023333965L;
}
