// Stand-in for the Google Mobile Ads SDK (AdListener): the ad stand-ins report their events here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
