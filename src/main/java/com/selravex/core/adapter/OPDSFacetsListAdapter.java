/*
 * Sectioned list adapter for facet filters: sections are titled by strings, each facet is shown as
 * a check box, and no footers are drawn. The two presence flags are only stored and read here, for
 * whatever code fills the sections.
 */
package com.selravex.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.model.OPDSFacet;
import com.selravex.core.section.Section;
import com.selravex.core.section.SectionAdapter;

public abstract class OPDSFacetsListAdapter extends SectionAdapter<String, OPDSFacet, Void>
{
    private boolean activeFacetsSectionPresent;
    private boolean clearAllFiltersSectionPresent;

    public OPDSFacetsListAdapter(Context context)
    {
        super(context);
        // Turns off the base adapter's item click listener.
        setDisableItemClickListener(true);
    }

    public void setActiveFacetsSectionPresent(boolean activeFacetsSectionPresent)
    {
        this.activeFacetsSectionPresent = activeFacetsSectionPresent;
    }

    public boolean isActiveFacetsSectionPresent()
    {
        return activeFacetsSectionPresent;
    }

    public void setClearAllFiltersSectionPresent(boolean clearAllFiltersSectionPresent)
    {
        this.clearAllFiltersSectionPresent = clearAllFiltersSectionPresent;
    }

    public boolean isClearAllFiltersSectionPresent()
    {
        return clearAllFiltersSectionPresent;
    }

    @Override
    public View createNewItemView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The inflated root must be a CheckBox, because setItemView casts the view to one.
        return inflater.inflate(R.layout.opds_facets_list_item, null);
    }

    @Override
    public void setItemView(View view, OPDSFacet item, int position, Section<String, OPDSFacet,
            Void> section, int sectionId)
    {
        CheckBox checkBox = (CheckBox) view;
        checkBox.setText(item.title);
        // The check state is set from isActive on every bind, so a recycled row never keeps an old
        // check.
        checkBox.setChecked(item.isActive);
    }

    @Override
    public View createHeaderView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header root must be a TextView, because setHeaderView casts it.
        View view = inflater.inflate(R.layout.section_list_header_holo, null);

        view.setClickable(true);
        view.setLongClickable(true);

        return view;
    }

    @Override
    public void setHeaderView(View view, String section, int sectionId)
    {
        TextView textView = (TextView) view;
        textView.setText(section);
    }

    @Override
    public View createFooterView(Context context)
    {
        // Returning null means no footer view is created for any section.
        return null;
    }

    @Override
    public void setFooterView(View view, Void section, int sectionId)
    {
    }
}
