/*
 * Base for per-activity plugins: onAttach stores the host activity that getActivity returns, and
 * the lifecycle hooks do nothing until a subclass overrides them.
 */
package com.selravex.core.activity.plugin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SelraVexActivityPlugin
{
    private AppCompatActivity activity;

    public void onAttach(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    public AppCompatActivity getActivity()
    {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }
}
