/*
 * Holds settings until format applies them to a given SearchView. Zero, the default of every int
 * field, means "leave as it is", so format changes only what a setter was given a non-zero value
 * for. format reads the fields but never changes them, so one formatter can be applied to several
 * views.
 */
package com.selravex.core.widget;

import android.support.v7.widget.SearchView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies backgrounds, icons, colours and the input type to the SearchView's own child views.
 * Each setter returns this, so the calls chain and end with format.
 */
public class SearchViewFormatter {

	/**
	 * Each int below is a resource id, except inputType; 0 marks it unset, and format skips that
	 * step.
	 */
	private int searchBackGroundResource;
	private int searchIconResource;
	private boolean searchIconInside;
	private boolean searchIconOutside;
	private int searchTextColorResource;
	private int searchHintColorResource;
	private int searchCloseIconResource;
	/**
	 * Because 0 is skipped, InputType.TYPE_NULL (which is 0) cannot be applied through this
	 * formatter.
	 */
	private int inputType;

	public SearchViewFormatter setSearchBackGroundResource(int searchBackGroundResource) {
		this.searchBackGroundResource = searchBackGroundResource;
		return this;
	}

	/**
	 * inside sets the icon in the text field, outside the button shown while the view is
	 * iconified.
	 */
	public SearchViewFormatter setSearchIconResource(int searchIconResource, boolean inside, boolean outside) {
		this.searchIconResource = searchIconResource;
		this.searchIconInside = inside;
		this.searchIconOutside = outside;
		return this;
	}

	public SearchViewFormatter setSearchTextColorResource(int searchTextColorResource) {
		this.searchTextColorResource = searchTextColorResource;
		return this;
	}

	public SearchViewFormatter setSearchHintColorResource(int searchHintColorResource) {
		this.searchHintColorResource = searchHintColorResource;
		return this;
	}

	public SearchViewFormatter setSearchCloseIconResource(int searchCloseIconResource) {
		this.searchCloseIconResource = searchCloseIconResource;
		return this;
	}

	public SearchViewFormatter setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	public void format(SearchView searchView) {
		if (searchBackGroundResource != 0) {
			searchView.findViewById(android.support.v7.appcompat.R.id.search_plate).setBackgroundResource(searchBackGroundResource);
		}
		// With an icon id of 0, neither flag has any effect; with both flags false, a non-zero
		// icon changes nothing.
		if (searchIconResource != 0) {
			if (searchIconInside) {
				((ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon)).setImageResource(searchIconResource);
			}
			if (searchIconOutside) {
				((ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button)).setImageResource(searchIconResource);
			}
		}
		TextView searchText = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		// getColor turns the id into a colour value, so the setter must be given a colour resource
		// id, not a colour.
		if (searchTextColorResource != 0) {
			searchText.setTextColor(searchView.getResources().getColor(searchTextColorResource));
		}
		if (searchHintColorResource != 0) {
			searchText.setHintTextColor(searchView.getResources().getColor(searchHintColorResource));
		}
		// Set on the SearchView itself, not on the text view found above.
		if (inputType != 0) {
			searchView.setInputType(inputType);
		}
		if (searchCloseIconResource != 0) {
			((ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn)).setImageResource(searchCloseIconResource);
		}
	}
}
