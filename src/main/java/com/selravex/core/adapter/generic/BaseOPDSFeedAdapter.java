/*
 * Base for list adapters that show the entries of one OPDS feed. Subclasses supply the row views,
 * and setOPDSFeed swaps the feed and tells the attached list to redraw.
 */
package com.selravex.core.adapter.generic;

import android.content.Context;
import android.widget.BaseAdapter;

import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFeed;

public abstract class BaseOPDSFeedAdapter extends BaseAdapter {

    protected final Context context;
    protected OPDSFeed opdsFeed;

    public BaseOPDSFeedAdapter(Context context, OPDSFeed opdsFeed) {
        this.context = context;
        this.opdsFeed = opdsFeed;
    }

    @Override
    public int getCount() {
        // A null feed or a null entry list counts as empty, so a list can be attached before any
        // feed is loaded.
        return opdsFeed != null && opdsFeed.opdsEntries != null ? opdsFeed.opdsEntries.size() : 0;
    }

    @Override
    public OPDSEntry getItem(int position) {
        return opdsFeed.opdsEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOPDSFeed(OPDSFeed opdsFeed) {
        this.opdsFeed = opdsFeed;
        notifyDataSetChanged();
    }

    public OPDSFeed getOPDSFeed() {
        return opdsFeed;
    }

}
