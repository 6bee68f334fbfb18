// Small replacement for the CWAC EndlessAdapter library (com.commonsware.cwac.endless): wraps a
// ListAdapter and appends a pending row; when that row is shown the next data is loaded through
// cacheInBackground on the UI thread, and the owner calls onDataReady once the data has arrived.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final Context context;
    private final int pendingResource;
    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean loading;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Loads the next data; returns whether more may follow.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Adds the data loaded by a background load; with loading on the UI thread it is not called.
     */
    protected abstract void appendCachedData();

    /**
     * Only loading on the UI thread (false), the one mode the app uses, is supported.
     */
    public void setRunInBackground(boolean runInBackground) {
    }

    /**
     * The load has finished: the pending row may load again when it is shown next.
     */
    public void onDataReady() {
        loading = false;
        notifyDataSetChanged();
    }

    public void stopAppending() {
        keepOnAppending = false;
        notifyDataSetChanged();
    }

    public void restartAppending() {
        keepOnAppending = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    private boolean isPendingRow(int position) {
        return position == wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
        }
        if (!loading) {
            loading = true;
            try {
                keepOnAppending = cacheInBackground();
            } catch (Exception e) {
                keepOnAppending = false;
            }
        }
        return pendingView;
    }
}
