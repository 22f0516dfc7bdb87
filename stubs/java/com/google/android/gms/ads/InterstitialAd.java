// Stand-in for the ad SDK's interstitial (ads are a service that is not rebuilt here): there is no ad
// server, so no load is ever filled and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false here, unlike the SDK after a load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
