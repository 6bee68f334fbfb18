// Stand-in for the Google Mobile Ads SDK (MobileAds): nothing is initialised and no network is used.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
