/*
 * One list section: an ArrayList of the section's items plus an optional header and footer.
 * SectionAdapter shows a header or footer row only when that field is non-null, so passing null
 * means "no row".
 */
package com.selravex.core.section;

import java.util.ArrayList;

public class Section<SHeader, SItem, SFooter>
	extends ArrayList<SItem> {

	private static final long serialVersionUID = 4609454737980755824L;

	private SHeader sHeader;
	private SFooter sFooter;

	public Section() {
		super();
	}

	public Section(SHeader header) {
		super();
		this.setHeader(header);
	}

	public Section(SHeader header, SFooter footer) {
		this(header);
		this.setFooter(footer);
	}

	public void setHeader(SHeader header) {
		this.sHeader = header;
	}

	public void setFooter(SFooter footer) {
		this.sFooter = footer;
	}

	public SHeader getHeader() {
		return this.sHeader;
	}

	public SFooter getFooter() {
		return this.sFooter;
	}
}
