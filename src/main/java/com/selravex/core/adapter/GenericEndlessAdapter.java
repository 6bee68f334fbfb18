/*
 * Endless-list adapter whose loading step only calls the subclass's doOnLoading and then reports
 * more data; it appends nothing itself.
 */
package com.selravex.core.adapter;

import android.content.Context;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.selravex.core.R;

public abstract class GenericEndlessAdapter extends EndlessAdapter
{
    public GenericEndlessAdapter(Context context, ListAdapter wrapped)
    {
        super(context, wrapped, R.layout.generic_endless_adapter_pending_item);
        // With background running off, cacheInBackground, and so doOnLoading, runs without a
        // background task.
        setRunInBackground(false);
    }

    @Override
    protected boolean cacheInBackground()
    {
        doOnLoading();
        return true;
    }

    @Override
    protected void appendCachedData()
    {
    }

    public abstract void doOnLoading();
}
