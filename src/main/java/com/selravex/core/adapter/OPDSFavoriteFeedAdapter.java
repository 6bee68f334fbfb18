/*
 * Renders favorite OPDS entries as list rows with thumbnail, title, an HTML-stripped description
 * and a drag handle shown only while dragging is enabled. Rows are recycled through a ViewHolder
 * stored as the view tag, and toggling drag mode re-renders the visible rows. The base feed
 * adapter supplies the entries and is constructed here with a null feed.
 */
package com.selravex.core.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.adapter.generic.BaseOPDSFeedAdapter;
import com.selravex.core.drawable.GridItemBackgroundDrawable;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFeed;
import com.selravex.core.util.ImagesUtils;
import com.selravex.core.util.StringHtmlUtils;

public class OPDSFavoriteFeedAdapter extends BaseOPDSFeedAdapter
{
    protected OPDSFeed opdsFeed;

    private boolean isDragEnabled;

    public OPDSFavoriteFeedAdapter(Context context)
    {
        super(context, null);
    }

    public void setDragEnabled(boolean dragEnabled)
    {
        isDragEnabled = dragEnabled;
        // Rebinds visible rows so their drag handles show or hide at once.
        notifyDataSetChanged();
    }

    public boolean isDragEnabled()
    {
        return isDragEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.opds_favorite_feed_list_item, null);
            Drawable background = new GridItemBackgroundDrawable(context, convertView);
            // The background is set once when the row is created and stays with the view as it is
            // recycled.
            convertView.setBackgroundDrawable(background);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
            holder.dragHandleView = convertView.findViewById(R.id.dragHandleView);

            convertView.setTag(holder);

            // Favorite rows get no left padding, using the static helper from OPDSFeedAdapter;
            // this is done only on creation.
            OPDSFeedAdapter.setPaddingLeft(convertView, 0);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        OPDSEntry opdsEntry = getItem(position);

        // Unlike OPDSFeedAdapter, the thumbnail is requested for every entry without checking
        // whether a URL or inline data exists.
        ImagesUtils.loadImageIntoChangeScaleType(context, holder.imageView, opdsEntry.thumbnailImageUrl,
                opdsEntry.thumbnailImageBase64Data);

        holder.titleView.setText(opdsEntry.title);

        // Tags are stripped from the sub-text; an empty or null result collapses the description
        // line.
        String description = StringHtmlUtils.destroyAllHtmlTags(opdsEntry.subText);
        if (!TextUtils.isEmpty(description))
        {
            holder.descriptionView.setText(description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.descriptionView.setVisibility(View.GONE);
        }

        holder.dragHandleView.setVisibility(isDragEnabled ? View.VISIBLE : View.GONE);

        return convertView;
    }

    protected static class ViewHolder
    {
        public ImageView imageView;
        public TextView titleView;
        public TextView descriptionView;
        public View dragHandleView;
    }
}
