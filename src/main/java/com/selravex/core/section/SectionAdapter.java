/*
 * Flattens a SectionList into the single position range that a ListView works with. Each section
 * takes an optional header row, then its items, then an optional footer row. getItem,
 * getItemViewType, getView and the click handlers all map a flat position back to one section by
 * walking the sections in order and subtracting each section's row count until the position falls
 * inside one. Subclasses supply view creation, binding and click handling through the abstract
 * hooks.
 */
package com.selravex.core.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter<SHeader, SItem, SFooter>
	extends BaseAdapter {

	/**
	 * These values must stay in the range 0 to getViewTypeCount() - 1, because the ListView keeps
	 * a separate pool of recycled views for each type.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_FOOTER = 2;

	private final Context context;
	/**
	 * When true, no section shows a header row, even if its header is set.
	 */
	private boolean forceDisableHeaders;
	private boolean disableItemClickListener;

	protected SectionList<SHeader, SItem, SFooter> sectionList;


	public SectionAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setForceDisableHeaders(boolean b) {
		this.forceDisableHeaders = b;
	}

	/**
	 * Stores the list by reference rather than copying it, so later changes to it show up on the
	 * next redraw.
	 */
	public void setSectionList(SectionList<SHeader, SItem, SFooter> sectionList) {
		this.sectionList = sectionList;
		notifyDataSetChanged();
	}

	public SectionList<SHeader, SItem, SFooter> getSectionList() {
		return sectionList;
	}

	public void setDisableItemClickListener(boolean b) {
		disableItemClickListener = b;
	}

	/**
	 * Empties the stored SectionList object itself, so the caller's list is emptied as well.
	 */
	public void clear() {
		if (sectionList != null) sectionList.clear();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Counts every row: for example, a section with a header, 2 items and a footer adds 4, and a
	 * section with 3 items and no header or footer adds 3, giving 7.
	 */
	public int getCount() {
		int totalCount = 0;
		if (sectionList != null) {
			for (Section<SHeader, SItem, SFooter> section : sectionList) {
				totalCount += getSizeForSection(section);
				totalCount += getHeaderFooterSizeForSection(section);
			}
		}
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		Object res = null;

		// Using the sections from getCount, position 5 is not below 4, so it becomes 1. The second
		// section has no header, and 1 is below 3, so item index 1 of that section is returned. A
		// position past the end returns null.
		for (Section<SHeader, SItem, SFooter> section : sectionList) {
			int sectionTotalSize = getSizeForSection(section) + getHeaderFooterSizeForSection(section);
			if(isHeaderEnabled(section) && position == 0) {
				res = section.getHeader();
				break;
			} else if (position < sectionTotalSize) {
				if(isFooterEnabled(section) && position == sectionTotalSize - 1) {
					res = section.getFooter();
				} else {
					// The header takes flat index 0 of its section, so item indices are shifted
					// down by one when a header is present.
					res = section.get(isHeaderEnabled(section) ? position - 1 : position);
				}
				break;
			} else {
				position -= sectionTotalSize;
			}
		}
		return res;
	}


	@Override
	public int getItemViewType(int position) {
		int res = TYPE_ITEM;
		for (Section<SHeader, SItem, SFooter> section : sectionList) {
			int sectionTotalSize = getSizeForSection(section) + getHeaderFooterSizeForSection(section);
			if(isHeaderEnabled(section) && position == 0) {
				res = TYPE_HEADER;
				break;
			} else if (position < sectionTotalSize) {
				if(isFooterEnabled(section) && position == sectionTotalSize - 1) {
					res = TYPE_FOOTER;
				} else {
					res = TYPE_ITEM;
				}
				break;
			} else {
				position -= sectionTotalSize;
			}
		}
		return res;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type, so this makes three, which matches TYPE_ITEM,
		// TYPE_HEADER and TYPE_FOOTER.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the flat position, so it changes whenever rows are inserted above it.
		return position;
	}

	public View getView(int position, View recycledView, ViewGroup parent) {
		View view = null;

		for (int index = 0; index < sectionList.size(); ++index) {
			Section<SHeader, SItem, SFooter> section = sectionList.get(index);
			int sectionTotalSize = getSizeForSection(section) + getHeaderFooterSizeForSection(section);
			if(isHeaderEnabled(section) && position == 0) {
				view = handleHeaderView(recycledView, section.getHeader(), index);
				break;
			} else if (position < sectionTotalSize) {
				// The pre-decrement turns the row count into the index of the last row, which is
				// where the footer sits.
				if(isFooterEnabled(section) && position == --sectionTotalSize) {
					view = handleFooterView(recycledView, section.getFooter(), index);
				} else {
					if(isHeaderEnabled(section)) {
						position--;
					}
					// By this point position is the index inside the section, and that index is
					// also what the subclass receives as positionInSection.
					view = handleItemView(recycledView, section.get(position), position, section, index);
				}
				break;
			} else {
				position -= sectionTotalSize;
			}
		}
		return view;
	}

	/**
	 * Header and footer rows are ignored here; only item rows reach onSectionItemClick, and they
	 * arrive with their in-section index and their section index.
	 */
	public void handleListOnItemClick(AdapterView<?> listViewParent, View listViewItem, int position, long id) {
		for (int index = 0; index < sectionList.size(); ++index) {
			Section<SHeader, SItem, SFooter> section = sectionList.get(index);
			int sectionTotalSize = getSizeForSection(section) + getHeaderFooterSizeForSection(section);
			if(isHeaderEnabled(section) && position == 0) {
				break;
			} else if (position < sectionTotalSize) {
				if(!isFooterEnabled(section) || position != --sectionTotalSize) {
					if(isHeaderEnabled(section)) {
						position--;
					}
					onSectionItemClick(section.get(position), position, index);
				}
				break;
			} else {
				position -= sectionTotalSize;
			}
		}

	}

	/**
	 * Returns false for header rows, footer rows and positions past the end. Otherwise it returns
	 * the subclass's onSectionItemLongClick result.
	 */
	public boolean handleListOnItemLongClick(AdapterView<?> listViewParent, View listViewItem, int position, long id) {
		boolean res = false;
		for (int index = 0; index < sectionList.size(); ++index) {
			Section<SHeader, SItem, SFooter> section = sectionList.get(index);
			int sectionTotalSize = getSizeForSection(section) + getHeaderFooterSizeForSection(section);
			if(isHeaderEnabled(section) && position == 0) {
				break;
			} else if (position < sectionTotalSize) {
				if(!isFooterEnabled(section) || position != --sectionTotalSize) {
					if(isHeaderEnabled(section)) {
						position--;
					}
					res = onSectionItemLongClick(section.get(position), position, index);
				}
				break;
			} else {
				position -= sectionTotalSize;
			}
		}
		return res;
	}

	/**
	 * Subclasses can override this to change how many item rows a section takes up; every position
	 * mapping in this class goes through it.
	 */
	protected int getSizeForSection(Section<SHeader, SItem, SFooter> section) {
		return section.size();
	}

	private int getHeaderFooterSizeForSection(Section<SHeader, SItem, SFooter> section) {
		return (isHeaderEnabled(section) ? 1 : 0) + (isFooterEnabled(section) ? 1 : 0);
	}

	private boolean isHeaderEnabled(Section<SHeader, SItem, SFooter> section) {
		// A header counts only when headers are not force-disabled and the section's header object
		// is non-null.
		return !forceDisableHeaders && (section != null && section.getHeader() != null);
	}

	private boolean isFooterEnabled(Section<SHeader, SItem, SFooter> section) {
		return section != null && section.getFooter() != null;
	}


	private View handleHeaderView(View recycledView, SHeader header, int sectionIndex) {
		if(recycledView == null) {
			recycledView = createHeaderView(context);
		}
		setHeaderView(recycledView, header, sectionIndex);
		return recycledView;
	}

	private View handleItemView(View recycledView, final SItem item, int positionInSection,
								Section<SHeader, SItem, SFooter> section, final int sectionIndex) {
		if(recycledView == null) {
			recycledView = createNewItemView(context);
		}
		setItemView(recycledView, item, positionInSection, section, sectionIndex);
		if(!disableItemClickListener) {
			// The listener captures this row's item and in-section index, and it is set again on
			// every bind, so a recycled view always reports the data it currently shows.
			final int finalPositionInSection = positionInSection;
			recycledView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSectionItemClick(item, finalPositionInSection, sectionIndex);
				}

			});
		}
		return recycledView;
	}

	private View handleFooterView(View recycledView, SFooter footer, int sectionIndex) {
		if(recycledView == null) {
			recycledView = createFooterView(context);
		}
		setFooterView(recycledView, footer, sectionIndex);
		return recycledView;
	}

	/*
	 * Abstract methods
	 */

	protected abstract View createNewItemView(Context ctx);

	protected abstract void setItemView(View recycledView, SItem sItem, int positionInSection,
										Section<SHeader, SItem, SFooter> section, int sectionIndex);

	public abstract View createHeaderView(Context ctx);

	public abstract void setHeaderView(View recycledView, SHeader sHeader, int sectionIndex);

	public abstract View createFooterView(Context ctx);

	public abstract void setFooterView(View recycledView, SFooter sFooter, int sectionIndex);

	public abstract void onSectionItemClick(SItem sItem, int positionInSection, int sectionIndex);

	/**
	 * Returns false by default, which tells the caller the long click was not consumed.
	 */
	public boolean onSectionItemLongClick(SItem sItem, int positionInSection, int sectionIndex) {
		return false;
	}

}
