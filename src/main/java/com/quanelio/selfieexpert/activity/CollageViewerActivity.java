/*
 * Shows one saved collage image under a toolbar with a back arrow, with a banner ad below it.
 * onCreate reads the image path from the launching Intent, builds the toolbar and ad view, logs
 * the screen to analytics and decodes the file at reduced size into the image view. The banner
 * follows the activity lifecycle: onResume shows it and posts adRecallTask at once, onPause
 * cancels that task and pauses the ad, and onDestroy destroys it. Each of these steps is skipped
 * while the application's adsRemoved flag is set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.analytics.AnalyticsTracker;

public class CollageViewerActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView collageView;
    private AdView adView;

    private AnalyticsTracker analyticsTracker;

    /**
     * Read from the "collage_path" Intent extra, and null when that extra is absent.
     */
    private String collagePath;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, and
     * adRecallTask runs there.
     */
    private final Handler handler = new Handler();
    /**
     * requestAd sets this to maxRetryDelay before every offline retry, so an offline retry waits
     * 10000 ms.
     */
    private int retryDelay = 3000;
    private int maxRetryDelay = 10000;
    /**
     * Posted by resumeAds and by requestAd itself. It repeats the ad request until a network is
     * found or pauseAds removes it.
     */
    private Runnable adRecallTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    /**
     * Must run after setContentView, because it looks up the banner in the inflated layout. The
     * banner is visible only if a network exists at that moment.
     */
    private void initAdView() {
        // Create the adView.
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setUpAdListener();
    }

    private void setUpAdListener() {
        // Shows the banner once an ad has loaded and hides it when loading fails
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
                // A failed load hides the banner, so no empty space is left where it would be.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an Activity is created in response to a user tap.
                Log.d("Ads", "onAdOpened");
            }
        });
    }

    /**
     * When online, it starts one ad load and the listener decides visibility. When offline, it
     * reschedules itself. For example, if there is no network at resume, the task runs at 0 ms,
     * then at 10000 ms, then at 20000 ms, and so on until it is online. Removing before posting
     * keeps at most one retry pending.
     */
    private final void requestAd() {
        if (isNetworkAvailable()) {
            AdRequest ar = new AdRequest.Builder().build();
            adView.loadAd(ar);
        } else {
            retryDelay = maxRetryDelay;
            handler.removeCallbacks(adRecallTask);
            handler.postDelayed(adRecallTask, retryDelay);
        }
    }

    /**
     * Turns an AdRequest error code into a label for the log. Any code not listed gives an empty
     * string.
     */
    private String adErrorMessage(int errorCode) {
        String errorMessage = "";

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
                break;
            default:
                break;
        }

        return errorMessage;
    }

    /**
     * Cancels any pending retry before pausing, so no load starts while the activity is in the
     * background.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_viewer);

        final Intent intent = getIntent();
        collagePath = intent.getStringExtra("collage_path");

        analyticsTracker = new AnalyticsTracker(CollageViewerActivity.this);

        // initToolbar also looks up collageView, so it must run before the bitmap is set below.
        initToolbar();
        initAdView();

        analyticsTracker.trackScreen(this, "Saved Collage Viewer Screen");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes every other pixel in each direction. For example, a 2000x3000
        // file becomes a 1000x1500 bitmap, a quarter of the memory.
        options.inSampleSize = 2;
        // decodeFile returns null when the path is null or the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(collagePath, options);

        collageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * @param item: The menu item that was selected.
     * @return: Return false to allow normal menu processing to proceed,
     * true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back. Both branches return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            resumeAds();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.collage_viewer));
        // getDimension returns the size resource converted to pixels.
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

        collageView = (ImageView) findViewById(R.id.collage_view);
    }

    /**
     * After this call adView is null, so no other ad method may run on this instance.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // A null NetworkInfo means there is no active network.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            // Network is present, connected and available
            isAvailable = true;
        }
        return isAvailable;
    }

    public void resumeAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        handler.removeCallbacks(adRecallTask);
        // A delay of 0 queues requestAd for the handler's next turn instead of calling it inline.
        handler.postDelayed(adRecallTask, 0);
    }
}
