/*
 * Shows the settings screen using a fragment class chosen through ClassConfig, with the ad placed
 * at the bottom and up navigation acting as back.
 */
package com.selravex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;

import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.firebase.EventFirebaseUtils;

public class SettingsActivity extends SelraVexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventFirebaseUtils.sendUsageScreenMessageLog(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // tagged settingsFragment.
        if (savedInstanceState == null) {
            try {
                // Instantiated reflectively, so the configured class needs a public no-argument
                // constructor; on any failure the trace is printed and the screen stays without a
                // fragment.
                Fragment settingsFragment = ClassConfig.SETTINGS_FRAGMENT_CLASS.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragmentContainer, settingsFragment, "settingsFragment");
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getAdViewVerticalGravity() {
        // Replaces the base TOP so the shared ad view is laid out at the bottom of this screen.
        return Gravity.BOTTOM;
    }

    public static void startActivity( Context context) {
        Intent intent = new Intent( context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        else {
            result = super.onOptionsItemSelected( item );
        }

        return result;
    }
}
