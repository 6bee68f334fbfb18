/*
 * Ordered list of sections. getRealItemsCount adds up item counts only, leaving out headers and
 * footers, so two sections holding 2 and 3 items give 5.
 */
package com.selravex.core.section;

import java.util.ArrayList;

public class SectionList<SHeader, SItem, SFooter>
	extends ArrayList<Section<SHeader, SItem, SFooter>> {

	private static final long serialVersionUID = -6338848277723780949L;

	public int getRealItemsCount() {
		int count = 0;
		for (Section<SHeader, SItem, SFooter> section : this) {
			count += section.size();
		}
		return count;
	}

}
