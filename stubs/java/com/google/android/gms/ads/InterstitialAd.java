// Stand-in for the ad SDK's interstitial (ads are a service that is not rebuilt here): every load ends
// in "no fill", so it is never loaded and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdView.NoFill.report(adListener);
    }

    /** Never: no load is ever filled. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
