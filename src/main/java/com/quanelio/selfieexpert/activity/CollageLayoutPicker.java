/*
 * Lists collage layouts from PuzzleLayoutFactory in a three-column grid. A tap opens ImagePicker
 * with the chosen layout's kind, piece count and theme id. An interstitial is requested as soon as
 * the screen is created, and the back key leads to MainActivity. The banner ad follows the same
 * lifecycle as the other collage screens: resume posts a recall that loads an ad or retries every
 * 10000 ms while offline, pause cancels it, and destroy releases the view. All ad steps are
 * skipped when adsRemoved is set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;
import app.feed.PuzzleLayoutAdapter;
import app.filter.PuzzleLayoutFactory;

import d.d.a.puzzle.IndexedPuzzleLayout;

public class CollageLayoutPicker extends AppCompatActivity {
    private RecyclerView layoutList;
    private PuzzleLayoutAdapter layoutAdapter;
    private AnalyticsTracker tracker;
    private AdView adView;
    private final Handler handler = new Handler();
    private Runnable adRecallTask;
    private Toolbar toolbar;
    /**
     * Only maxAdRetryDelay's 10000 ms is ever posted as a delay, because scheduleAdLoad copies it
     * into adRetryDelay before each retry.
     */
    private int adRetryDelay, maxAdRetryDelay;

    public CollageLayoutPicker() {
        adRecallTask = new Runnable() {
            @Override
            public void run() {
                Log.v("Ads", "Recall");
                scheduleAdLoad();
            }
        };
        adRetryDelay = 3000;
        maxAdRetryDelay = 10000;
    }

    /**
     * The banner starts visible only with a connection; after that the listener shows or hides it
     * according to each load result.
     */
    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        attachAdListener();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.choose_collage_layout));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        layoutList = (RecyclerView) findViewById(R.id.collage_layout_view);
    }

    private void attachAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }
        });
    }

    private void showInterstitialAd() {
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            InterstitialHelper.getInstance(this).show();
        }
    }

    /**
     * Called by adRecallTask. When online it sends one request and ends the loop. When offline it
     * waits 10000 ms and tries again, replacing any pending copy.
     */
    private final void scheduleAdLoad() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // No connection: retry later with the longer delay
            adRetryDelay = maxAdRetryDelay;
            handler.removeCallbacks(adRecallTask);
            handler.postDelayed(adRecallTask, adRetryDelay);
        }
    }

    private String describeAdError(int errorCode) {
        String message;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error";
                break;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid request";
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error";
                break;

            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No fill";
                break;

            default:
                message = "";
                break;
        }
        return message;
    }


    /**
     * Cancels the pending recall first so no load runs while the screen is paused.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }

    @Override
    public void onBackPressed() {
        // The back key always opens MainActivity and finishes this screen rather than returning to
        // whatever launched it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_picker);
        tracker = new AnalyticsTracker(this);
        initViews();
        initAdView();
        // The interstitial is requested on every creation, including re-creation after a
        // configuration change.
        showInterstitialAd();
        tracker.trackScreen(this, "Collage Layout Screen");
        layoutAdapter = new PuzzleLayoutAdapter();
        // Three columns; each cell holds one layout from the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutList.setLayoutManager(layoutManager);
        layoutList.setHasFixedSize(true);
        layoutList.setAdapter(layoutAdapter);
        layoutAdapter.setLayouts(PuzzleLayoutFactory.createAll());
        layoutAdapter.setListener(new PuzzleLayoutAdapter.OnPieceClickListener() {
            @Override
            public void onItemClick(PuzzleLayout puzzleLayout, int themeId) {
                Intent intent = new Intent(CollageLayoutPicker.this, ImagePicker.class);
                // type is 0 for an IndexedPuzzleLayout and 1 for any other layout. piece_size is
                // the layout's area count, so a four-area layout sends 4 along with its theme id.
                intent.putExtra("type", puzzleLayout instanceof IndexedPuzzleLayout ? 0 : 1);
                intent.putExtra("piece_size", puzzleLayout.getAreaCount());
                intent.putExtra("theme_id", themeId);
                // This screen is not finished here, so it stays in the back stack below
                // ImagePicker.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up calls the base back handling directly, so unlike the back key it does not open
        // MainActivity; false is returned for every item.
        if (menuItem.getItemId() == android.R.id.home)
            super.onBackPressed();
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
        // With ads removed the banner is only hidden, and no load is ever scheduled.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else
            resumeAds();
    }

    public void destroyAds() {
        Log.e("Ads", "Destroy");

        adView.destroy();
        adView = null;
    }

    /**
     * A null active network info means there is no default network; the network must also be both
     * connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public void resumeAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        // Removing first keeps one pending recall across repeated resumes; delay 0 runs the first
        // load attempt on the next main-loop pass.
        handler.removeCallbacks(adRecallTask);
        handler.postDelayed(adRecallTask, 0);
    }
}
