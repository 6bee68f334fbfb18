/*
 * Base activity for the app's screens. On KitKat and later it wraps the content in a
 * status-bar-aware frame. It adds an ad view sized from a shared static height and forwards
 * lifecycle events to an optional plugin, a foreground helper and a visibility flag. The static
 * addAdViewPlaceHolder helpers read that same height, so callers can pad lists or views to keep
 * content clear of the ad. Subclasses change the layout and ad position through
 * getContentViewResId and getAdViewVerticalGravity.
 */
package com.selravex.core.activity.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selravex.core.R;
import com.selravex.core.activity.plugin.SelraVexActivityPlugin;
import com.selravex.core.application.MyBaseApplication;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.util.ActivityGoesForegroundHelper;
import com.selravex.core.util.VisibilityManager;
import com.selravex.core.volley.MyVolleyRequest;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SelraVexActivity extends AppCompatActivity {

    public FirebaseAnalytics mFirebaseAnalytics;

    public static final int REQ_CHOOSE = 12;

    /**
     * Shared by all instances: seeded from the ad_view_height dimension in onCreate, then replaced
     * by the real ad height once an ad is added; it is 0 before any onCreate.
     */
    static int heightPixels;

    /**
     * Non-null only on API 19 and later; when set, the setContentView and addContentView overrides
     * put views inside it instead of the window.
     */
    private FrameLayout innerContentView;

    private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);

    /**
     * Null when no plugin class is configured or its creation failed; every lifecycle forward
     * checks for this.
     */
    private SelraVexActivityPlugin activityPlugin = null;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setAdView, which skips the ad when this height is not positive, so a
        // zero dimension turns ads off.
        heightPixels = this.getResources().getDimensionPixelSize(R.dimen.ad_view_height);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if( ClassConfig.ACTIVITY_PLUGIN != null) {
            try {
                // Created and attached before super.onCreate; any failure is printed and leaves
                // the plugin null.
                activityPlugin = ClassConfig.ACTIVITY_PLUGIN.newInstance();
                activityPlugin.onAttach( this);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
        MyVolleyRequest.refreshDefaultUserAgent( this);
        // Must come before setContentView so the wrapper frame exists and the layout is inflated
        // into it.
        setupSystemBarTintManager();
        setContentView(getContentViewResId());

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAdView( true);
        } else {
            setAdView( false);
        }

        // The plugin gets onCreate only after the layout and ad are in place.
        if( activityPlugin != null) {
            activityPlugin.onCreate(savedInstanceState);
        }
    }

    private void setAdView(boolean isPortrait) {

        String adUnitId = getString(R.string.admob_ad_unit_id);
        Log.v("SET AD", "Setting for portrait: " + isPortrait);

        // The height check reads heightPixels, seeded in onCreate or left over from an earlier ad.
        if (adUnitId != null && getAdViewHeight( this) > 0) {
            if( isPortrait) {
                adView = MyBaseApplication.createPortraitAdView(0);
            }
            else {
                adView = MyBaseApplication.createLandscapeAdView(0);
            }

            // Replaces the shared height with the ad size in pixels, which later placeholder
            // padding uses.
            heightPixels = adView.getAdSize().getHeightInPixels(this);
            FrameLayout frameLayout = new FrameLayout(this);

            // Full width and as tall as the ad, pinned to the top or bottom by
            // getAdViewVerticalGravity.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPixels, Gravity.DISPLAY_CLIP_HORIZONTAL | getAdViewVerticalGravity());
            frameLayout.setLayoutParams(params);

            // The ad view comes from the application and may still sit in another view tree; a
            // view with a parent cannot be added again.
            if( adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            if( adView.getParent() == null) {
                // Goes through the addContentView override, so on KitKat and later the ad lands
                // inside the wrapper frame.
                addContentView( adView, params);
            }
        }
    }


    protected int getContentViewResId() {
        return R.layout.inkstone_software_activity;
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles; the ad
     * is then re-added for the new orientation instead of through onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("INKSTONE ACTIVITY", "OnConfigurationChanged" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setAdView( false);
        } else {
            setAdView( true);
        }
    }

    protected int getAdViewHeight() {
        return SelraVexActivity.getAdViewHeight( this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        VisibilityManager.getInstance().setIsVisible( true);
        activityGoesForegroundHelper.onStart();

        if( activityPlugin != null) {
            activityPlugin.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visibility is cleared and the first-startup setting is written on pause, stop and
        // destroy alike.
        VisibilityManager.getInstance().setIsVisible( false);
        ConfigSettings.setFirstStartup( this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VisibilityManager.getInstance().setIsVisible( false);
        ConfigSettings.setFirstStartup( this);
        activityGoesForegroundHelper.onStop();

        if( activityPlugin != null) {
            activityPlugin.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VisibilityManager.getInstance().setIsVisible( false);
        ConfigSettings.setFirstStartup( this);

        if( activityPlugin != null) {
            activityPlugin.onDestroy();
            // Nulled so no later call reaches a destroyed plugin.
            activityPlugin = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        VisibilityManager.getInstance().setIsVisible( true);
        if ( adView != null ) {
            Log.v( "INKSTONE ACTIVITY", "Bring to front" );
            // Raises the ad above content added after it, so the content does not hide it.
            adView.bringToFront();
        }
        else {
            MyBaseApplication.getAdView();
        }
        MyBaseApplication.showInterstitialAdView();
    }

    protected int getAdViewVerticalGravity() {
        // The default places the ad at the top; SettingsActivity overrides it with BOTTOM.
        return Gravity.TOP;
    }

    @TargetApi (Build.VERSION_CODES.KITKAT)
    private void setupSystemBarTintManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            innerContentView = new FrameLayout( this);
            // fitsSystemWindows pads the wrapper so content sits below the translucent status bar
            // set next.
            innerContentView.setFitsSystemWindows( true);
            // super is called so the wrapper becomes the window content directly.
            super.setContentView( innerContentView);

            setTranslucentStatus( true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled( true);

            // set a custom tint color for all system bars
            TypedValue typedValue = new TypedValue();
            // The theme attribute resolves to a resource id, which the tint manager uses as the
            // status bar color.
            getTheme().resolveAttribute(R.attr.systemBarTintResource, typedValue, true);
            tintManager.setTintResource(typedValue.resourceId);
        }
    }

    @Override
    public void setContentView( int resourceId) {
        if ( innerContentView != null ) {
            LayoutInflater inflater = LayoutInflater.from( this);
            // attachToRoot true adds the inflated layout as a child of the wrapper.
            inflater.inflate( resourceId, innerContentView, true);
        }
        else {
            super.setContentView( resourceId);
        }

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if ( innerContentView != null ) {
            innerContentView.addView( view, params);
        }
        else {
            super.setContentView( view, params);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if ( innerContentView != null ) {
            innerContentView.addView( view, params);
        }
        else {
            super.addContentView( view, params);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ( hasFocus ) {
            // Only gaining focus is passed to Apptentive; the helper is told of every change.
            Apptentive.handleOpenedPushNotification(this);
        }
        activityGoesForegroundHelper.onWindowFocusChanged( hasFocus);
    }

    @TargetApi (Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent status bit, leaving the other window flags as
            // they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static int getAdViewHeight(Context context) {
        // The context is ignored; the value is the shared static height, 0 before any onCreate or
        // when the dimension is 0.
        return heightPixels;
    }

    public static void addAdViewPlaceHolder( Context context, View rootView, int footerId) {
        if( rootView != null ) {
            // The found group gets the placeholder at index 0, its first position; an id not in
            // rootView gives null, and the call below then does nothing.
            ViewGroup placeHolder = (ViewGroup) rootView.findViewById(footerId);
            addAdViewPlaceHolder(context, placeHolder);
        }
    }


    public static void addAdViewPlaceHolder( Context context, ViewGroup placeHolder) {
        if( context != null && placeHolder != null ) {
            LayoutInflater inflater = LayoutInflater.from(context);
            placeHolder.addView(inflater.inflate(R.layout.ad_view_place_holder, null), 0);
        }
    }

    public static void addAdViewPlaceHolder( Context context, AbsListView listView) {
        // Defaults to a header placeholder at the top of the list.
        addAdViewPlaceHolder( context, listView, false);
    }

    public static void addAdViewPlaceHolder( Context context, View view, boolean isFooter) {
        if (context != null && view != null) {
            // Nothing is added when ads are off, that is, when the shared height is 0.
            if ( getAdViewHeight(context) > 0) {
                if ( view instanceof ListView ){
                    ListView listView = (ListView) view;
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View placeHolder = inflater.inflate(R.layout.ad_view_place_holder, null);
                    if (isFooter) {
                        // false makes the placeholder row non-selectable, so it cannot be clicked
                        // like an item.
                        listView.addFooterView(placeHolder, null, false);
                    }
                    else {
                        listView.addHeaderView(placeHolder, null, false);
                    }
                } else {
                    int paddingLeft = view.getPaddingLeft();
                    // Other views get padding instead: for example, a top padding of 8 and an ad
                    // height of 50 become 58 for a header, while a footer grows the bottom padding
                    // by 50.
                    int paddingTop = view.getPaddingTop() + (isFooter ? 0 : SelraVexActivity.getAdViewHeight(context));
                    int paddingRight = view.getPaddingRight();
                    int paddingBottom = view.getPaddingBottom() + (isFooter ? SelraVexActivity.getAdViewHeight(context) : 0);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    // clipToPadding false lets children scroll into the padded strip under the ad.
                    if( view instanceof ViewGroup) {
                        ((ViewGroup)view).setClipToPadding(false);
                    }
                }
            }
        }
    }

    /**
     * Same as the three-argument form, but initialTopMargin is added to the extra padding on
     * whichever side is padded; the ListView branch ignores it.
     */
    public static void addAdViewPlaceHolder(Context context, View view, boolean isFooter, int initialTopMargin) {
        if (context != null && view != null) {
            if ( getAdViewHeight(context) > 0) {
                if ( view instanceof ListView ){
                    ListView listView = (ListView) view;
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View placeHolder = inflater.inflate(R.layout.ad_view_place_holder, null);
                    if (isFooter) {
                        listView.addFooterView(placeHolder, null, false);
                    }
                    else {
                        listView.addHeaderView(placeHolder, null, false);
                    }
                } else {
                    int paddingLeft = view.getPaddingLeft();
                    // For example, an ad height of 50 and a margin of 16 on a header add 66 to the
                    // top padding.
                    int paddingTop = view.getPaddingTop() + ( isFooter ? 0 : SelraVexActivity.getAdViewHeight(context) + initialTopMargin ) ;
                    int paddingRight = view.getPaddingRight();
                    int paddingBottom = view.getPaddingBottom() + ( isFooter ? SelraVexActivity.getAdViewHeight(context) + initialTopMargin : 0);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    if( view instanceof ViewGroup) {
                        ((ViewGroup)view).setClipToPadding(false);
                    }
                }
            }
        }
    }
}
