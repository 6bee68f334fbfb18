/*
 * Shows an OPDS facets object as a sectioned list and reports the facet the user picks to one
 * listener. setNewList stores the facets and, once the view has built the adapter, turns them into
 * sections: an optional one-item section holding the default facet, an active-filters section,
 * then one headed section per facet group. Facets passed in before the view exists are kept in
 * opdsFacets and applied in onViewCreated. Taps reach the adapter's section callback, which may
 * swap the facet before it goes to the listener.
 */
package com.selravex.core.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.selravex.core.R;
import com.selravex.core.adapter.OPDSFacetsListAdapter;
import com.selravex.core.enums.FacetsType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.model.OPDSFacet;
import com.selravex.core.model.OPDSFacets;
import com.selravex.core.section.Section;
import com.selravex.core.section.SectionList;

import java.util.List;

public class OPDSFacetsListFragment extends ListFragment {
    OnFacetSelectedListener onFacetSelectedListener;
    OPDSFacets opdsFacets;
    private OPDSFacetsListAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new OPDSFacetsListAdapter(getActivity()) {
            @Override
            public void onSectionItemClick(OPDSFacet entry, int position, int section) {
                // Counts the leading sections setNewList puts before the groups: the default-facet
                // section and the active-filters section each add one when its adapter flag is
                // set.
                final int activeFacetsSectionCount = (isClearAllFiltersSectionPresent() ? 1 : 0) + (isActiveFacetsSectionPresent() ? 1 : 0);
                EventFirebaseUtils.sendUsageOpdsFacetMessageLog(getActivity(), FacetsType.view, entry.title, entry.url);

                // A tap on an active facet inside those leading sections becomes a tap on its
                // group's default facet, which clears that filter. Example: with a default facet
                // and one active facet the count is 2, so a tap in section 1 sends the group
                // default, while the same facet tapped in its own group section (index 2 or more)
                // is sent unchanged.
                if (entry.isActive && section < activeFacetsSectionCount) {
                    final List<OPDSFacet> facets = opdsFacets.facetGroups.get(entry.groupName);

                    if (facets != null) {
                        // No break: if several facets in the group are marked default the last one
                        // wins; if none is, the tapped entry is sent as is.
                        for (OPDSFacet facet : facets) {
                            if (facet.isDefault) {
                                entry = facet;
                            }
                        }
                    }
                }

                if (onFacetSelectedListener != null) {
                    onFacetSelectedListener.onFacetSelected(entry);
                }
            }
        };

        setListAdapter(adapter);
        // Applies facets that arrived through setNewList before this adapter existed.
        setNewList(opdsFacets);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter gone, setNewList only stores the facets until the next onViewCreated.
        adapter = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.handleListOnItemClick(l, v, position, id);
    }

    public void setOnFacetSelectedListener(OnFacetSelectedListener onFacetSelectedListener) {
        this.onFacetSelectedListener = onFacetSelectedListener;
    }

    public void setNewList(OPDSFacets opdsFacets) {
        this.opdsFacets = opdsFacets;

        if (adapter != null) {
            if (opdsFacets != null && opdsFacets.facetGroups != null) {
                final SectionList<String, OPDSFacet, Void> sectionList = new SectionList<>();
                final Section<String, OPDSFacet, Void> activeFacetsSection;

                if (opdsFacets.isAnyFacetActive) {
                    if (opdsFacets.defaultFacet != null) {
                        final Section<String, OPDSFacet, Void> section = new Section<>();

                        section.add(opdsFacets.defaultFacet);
                        sectionList.add(section);
                    }

                    activeFacetsSection = new Section<>();
                    activeFacetsSection.setHeader(getString(R.string.opds_facets_list_fragment_active_filters));
                    sectionList.add(activeFacetsSection);
                } else {
                    activeFacetsSection = null;
                }

                // Each group is listed in full in its own section, and its active facets are also
                // copied into the active-filters section, so an active facet appears twice.
                for (int index = 0; index < opdsFacets.facetGroups.size(); index++) {
                    final Section<String, OPDSFacet, Void> section = new Section<>();
                    final String key = opdsFacets.facetGroups.keyAt(index);

                    section.setHeader(key);

                    for (OPDSFacet facet : opdsFacets.facetGroups.get(key)) {
                        section.add(facet);

                        if (facet.isActive && activeFacetsSection != null) {
                            activeFacetsSection.add(facet);
                        }
                    }

                    sectionList.add(section);
                }

                // onSectionItemClick reads these two flags to count the leading sections.
                adapter.setActiveFacetsSectionPresent(opdsFacets.isAnyFacetActive);
                adapter.setClearAllFiltersSectionPresent(opdsFacets.defaultFacet != null);
                adapter.setSectionList(sectionList);
            } else {
                // A missing facets object or group map empties the list.
                adapter.setSectionList(null);
            }
        }
    }

    public interface OnFacetSelectedListener {
        void onFacetSelected(OPDSFacet entry);
    }
}
