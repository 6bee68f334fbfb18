/*
 * Binds cursor rows to library list items, reading columns by indexes given to the constructor.
 * newView inflates a row and stores its child views in a ViewHolder tag, and bindView fills them
 * from the current row. The second line shows either a text column or a formatted download date,
 * depending on the display mode. Rows under 100 progress show a progress bar instead of the extent
 * text that the subclass formats.
 */
package com.selravex.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.fragment.LibraryFragment;
import com.selravex.core.util.DateUtils;
import com.selravex.core.util.ImagesUtils;

import java.util.Date;

public abstract class LibraryAdapter extends CursorAdapter
{
    /**
     * Column indexes into the cursor passed to bindView; they are fixed at construction, so any
     * cursor swapped in later must keep the same column order.
     */
    private final int extentIndex;
    private final int progressIndex;
    private final int thumbnailUrlIndex;
    private final int titleIndex;
    private final int subTextIndex;
    private final int downloadDateIndex;

    /**
     * Defaults to 0 and is compared with LibraryFragment.DISPLAY_MODE_RECENT in bindView; setting
     * it does not refresh views, so rows change only when they are next bound.
     */
    private int displayMode;

    public LibraryAdapter(Context context, int extentIndex, int progressIndex, int thumbnailUrlIndex, int titleIndex,
                          int subTextIndex, int downloadDateIndex)
    {
        // Starts with no cursor and no auto-requery, so no rows exist until a cursor is supplied.
        super(context, null, false);

        this.extentIndex = extentIndex;
        this.progressIndex = progressIndex;
        this.thumbnailUrlIndex = thumbnailUrlIndex;
        this.titleIndex = titleIndex;
        this.subTextIndex = subTextIndex;
        this.downloadDateIndex = downloadDateIndex;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.library_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageViewWrapper = view.findViewById(R.id.imageViewWrapper);
        holder.imageView = (ImageView) view.findViewById(R.id.imageView);
        holder.titleView = (TextView) view.findViewById(R.id.titleView);
        holder.descriptionView = (TextView) view.findViewById(R.id.descriptionView);
        holder.extentView = (TextView) view.findViewById(R.id.extentView);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        String thumbnailUrl = cursor.getString(thumbnailUrlIndex);
        ImagesUtils.loadImageIntoChangeScaleType(context, holder.imageView, thumbnailUrl, null);

        String title = cursor.getString(titleIndex);
        holder.titleView.setText(title);

        String subText;
        // display mode 2 shows the download date instead of the sub text
        if (displayMode == LibraryFragment.DISPLAY_MODE_RECENT)
        {
            // The column is read as milliseconds since the epoch, the unit new Date(long) expects.
            long timestampMs = cursor.getLong(downloadDateIndex);
            Date downloadDate = new Date(timestampMs);
            subText = DateUtils.formatTimestamp(context, downloadDate);
        }
        else
        {
            subText = cursor.getString(subTextIndex);
        }
        holder.descriptionView.setText(subText);

        long progress = cursor.getLong(progressIndex);
        // Progress is read as a percentage: 42 shows the bar at 42 and makes the extent INVISIBLE,
        // which keeps its layout space; 100 or more hides the bar and shows the extent.
        if (progress < 100)
        {
            holder.progressBar.setProgress((int) progress);
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.extentView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.progressBar.setVisibility(View.GONE);

            int extent = cursor.getInt(extentIndex);
            String extentText = formatExtent(context, extent);

            holder.extentView.setText(extentText);
            // An empty or null formatted extent collapses the view instead of leaving a blank gap.
            holder.extentView.setVisibility(TextUtils.isEmpty(extentText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Turns the extent column value into display text; returning null or an empty string hides the
     * extent view.
     */
    protected abstract String formatExtent(Context context, int extent);

    @Override
    public Cursor getItem(int position)
    {
        // CursorAdapter returns the cursor moved to the given position, so callers read columns
        // directly from it.
        return (Cursor) super.getItem(position);
    }

    public int getDisplayMode()
    {
        return displayMode;
    }

    public void setDisplayMode(int displayMode)
    {
        this.displayMode = displayMode;
    }

    /**
     * Cached child lookups per inflated row, so bindView avoids findViewById on every bind.
     */
    private static class ViewHolder
    {
        public View imageViewWrapper;
        public ImageView imageView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView extentView;
        public ProgressBar progressBar;
    }
}
