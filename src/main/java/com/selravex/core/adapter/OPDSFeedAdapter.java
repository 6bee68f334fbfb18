/*
 * Renders OPDS feed entries as recycled list rows showing title, an HTML-stripped description and
 * an optional thumbnail. When an entry has neither a thumbnail URL nor inline Base64 data, the
 * image area is hidden, the row gets the standard left padding and any pending Picasso load on the
 * recycled image view is cancelled. Otherwise the padding drops to zero and the image is loaded.
 * The static setPaddingLeft helper is also used by the favorites adapter.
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
import com.squareup.picasso.Picasso;

public class OPDSFeedAdapter extends BaseOPDSFeedAdapter
{
    public OPDSFeedAdapter(Context context, OPDSFeed opdsFeed)
    {
        super(context, opdsFeed);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.opds_feed_list_item, null);
            Drawable background = new GridItemBackgroundDrawable(context, convertView);
            convertView.setBackgroundDrawable(background);

            holder = new ViewHolder();
            holder.imageViewWrapper = convertView.findViewById(R.id.imageViewWrapper);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        OPDSEntry opdsEntry = getItem(position);

        holder.titleView.setText(opdsEntry.title);

        String description = StringHtmlUtils.destroyAllHtmlTags(opdsEntry.subText);
        // Empty or null stripped text collapses the description so the title stands alone.
        if (!TextUtils.isEmpty(description))
        {
            holder.descriptionView.setText(description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Both sources must be null to hide the image; an empty string still counts as present and
        // takes the loading branch.
        if (opdsEntry.thumbnailImageBase64Data == null && opdsEntry.thumbnailImageUrl == null)
        {
            setPaddingLeft(convertView, context.getResources().getDimensionPixelSize(R.dimen.list_item_horizontal_padding));
            holder.imageViewWrapper.setVisibility(View.GONE);
            // Cancelling keeps an earlier load started for a previous entry from landing in this
            // recycled row after its image was hidden.
            Picasso.with(context).cancelRequest(holder.imageView);
        }
        else
        {
            setPaddingLeft(convertView, 0);
            holder.imageViewWrapper.setVisibility(View.VISIBLE);
            ImagesUtils.loadImageIntoChangeScaleType(context, holder.imageView, opdsEntry.thumbnailImageUrl,
                    opdsEntry.thumbnailImageBase64Data);
        }

        return convertView;
    }

    /**
     * Stored as each row's tag, so recycled views skip findViewById.
     */
    protected static class ViewHolder
    {
        public View imageViewWrapper;
        public ImageView imageView;
        public TextView titleView;
        public TextView descriptionView;
    }

    public static void setPaddingLeft(View view, int paddingLeft)
    {
        // Replaces only the left padding and keeps the current top, right and bottom values.
        view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
}
