/*
 * Lays feed sources out as a grid inside a sectioned list: each list row is a horizontal
 * LinearLayout of numColumns equal-width cells, and each section reports its row count instead of
 * its item count. setItemView maps a row position and a column to an index in the section, hides
 * cells past the end, and wires click and long-click listeners on each cell to the base adapter's
 * section-item callbacks. Headers show a string resource title and are turned off when there is
 * one section or none.
 */
package com.selravex.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.core.section.Section;
import com.selravex.core.section.SectionAdapter;

public abstract class OPDSFeedSourcesAdapter extends SectionAdapter<Integer, OPDSFeedSource, Void>
        implements View.OnLongClickListener
{
    /**
     * Cells per row: read from resources, or 1 under JUnit, and fixed for the adapter's life.
     */
    final int numColumns;

    public OPDSFeedSourcesAdapter(Context context)
    {
        super(context);
        // Turns off the base item click listener; each cell sets its own listeners in setItemView.
        setDisableItemClickListener(true);

        if (ConfigSettings.isJUnitTest())
        {
            // use a single column under tests
            numColumns = 1;
        }
        else
        {
            numColumns = context.getResources().getInteger(R.integer.opds_feed_sources_columns);
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Headers are turned off when the section list is null or holds exactly one section,
        // before the base adapter recomputes its rows.
        setForceDisableHeaders(sectionList == null || sectionList.size() == 1);

        super.notifyDataSetChanged();
    }

    @Override
    protected int getSizeForSection(Section<Integer, OPDSFeedSource, Void> section)
    {
        int superSize = super.getSizeForSection(section);

        // Rows needed for the items, rounded up: 7 items in 3 columns give ceil(7 / 3.0) = 3 rows,
        // the last holding one filled cell.
        return (int) Math.ceil(superSize / (double) numColumns);
    }

    @Override
    protected View createNewItemView(Context context)
    {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < numColumns; i++)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            View listItem = inflater.inflate(R.layout.opds_feed_sources_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) listItem.findViewById(R.id.imageView);
            holder.titleView = (TextView) listItem.findViewById(R.id.titleView);
            holder.subtitleView = (TextView) listItem.findViewById(R.id.subtitleView);

            listItem.setFocusable(true);
            listItem.setTag(holder);

            // Width 0 with weight 1 splits the row width evenly among the cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            linearLayout.addView(listItem, lp);
        }

        return linearLayout;
    }

    @Override
    protected void setItemView(View view, final OPDSFeedSource item, final int position,
                               Section<Integer, OPDSFeedSource, Void> section, final int sectionId)
    {
        for (int i = 0; i < numColumns; i++)
        {
            View listItem = ((ViewGroup) view).getChildAt(i);

            // Here position is a row index: with 3 columns, row 2 covers cells 6, 7 and 8 of the
            // section.
            final int cellPosition = position * numColumns + i;

            // Cells past the end are made INVISIBLE rather than GONE, so the filled cells in the
            // last row keep their column width.
            if (cellPosition >= section.size())
            {
                // hide empty cell
                listItem.setVisibility(View.INVISIBLE);

                continue;
            }

            final OPDSFeedSource cellItem = section.get(cellPosition);
            ViewHolder holder = (ViewHolder) listItem.getTag();

            // An iconResId of 0 or less means no icon; the image view is then collapsed and its
            // previous image is left in place.
            if (cellItem.iconResId > 0)
            {
                holder.imageView.setImageResource(cellItem.iconResId);
            }

            int viewVisibility = cellItem.iconResId > 0 ? View.VISIBLE : View.GONE;
            holder.imageView.setVisibility(viewVisibility);

            holder.titleView.setText(cellItem.title);

            holder.subtitleView.setText(cellItem.subtitle);
            viewVisibility = !TextUtils.isEmpty(cellItem.subtitle) ? View.VISIBLE : View.GONE;
            holder.subtitleView.setVisibility(viewVisibility);

            // Visibility is reset because a recycled row may have had this cell hidden.
            listItem.setVisibility(View.VISIBLE);

            // Listeners are recreated on every bind so they capture this cell's item and index
            // rather than the row position.
            listItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSectionItemClick(cellItem, cellPosition, sectionId);
                }
            });

            listItem.setLongClickable(true);
            listItem.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    onSectionItemLongClick(cellItem, cellPosition, sectionId);

                    // Returning false leaves the long press unconsumed, so on release the click
                    // listener can fire as well.
                    return false;
                }
            });
        }
    }

    @Override
    public View createHeaderView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.section_list_header_holo, null);

        view.setClickable(true);
        view.setLongClickable(true);

        return view;
    }

    @Override
    public void setHeaderView(View view, Integer titleResId, int sectionId)
    {
        TextView textView = (TextView) view;
        // The section key is a string resource id, resolved to text here.
        String section = getContext().getString(titleResId);
        textView.setText(section);
    }

    @Override
    public View createFooterView(Context context)
    {
        return null;
    }

    @Override
    public void setFooterView(View view, Void section, int sectionId)
    {
    }

    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    private static class ViewHolder
    {
        public ImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
    }
}
