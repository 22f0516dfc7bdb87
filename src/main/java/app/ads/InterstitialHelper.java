/*
 * Keeps one interstitial ad object for the whole process. The first getInstance call builds it and
 * starts its first load, so an ad may be ready by the first show().
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial for the whole app: show() shows it when one has loaded, and asks for the next
 * one either way.
 */
public class InterstitialHelper {

    private static InterstitialHelper instance;
    private final InterstitialAd interstitialAd;

    private InterstitialHelper(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static InterstitialHelper getInstance(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so the shared instance never
            // holds the activity that first asked for it.
            instance = new InterstitialHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void show() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
