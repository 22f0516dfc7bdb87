/*
 * Shows a collage bitmap, passed in as encoded bytes through the launching intent, in a
 * GPUImageView, with a horizontal strip of filters from FilterAdapter beneath it. The toolbar's
 * save button asks for confirmation. On Save it captures what the preview currently renders,
 * writes it as a JPEG under the external "Collage Maker" folder, tells the media scanner, opens
 * MainActivity and finishes. A banner ad follows the lifecycle: onResume posts a recall task that
 * loads an ad or keeps retrying while offline, onPause cancels it and pauses the view, and
 * onDestroy destroys it. Every ad step is skipped when the application's adsRemoved flag is set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;
import app.feed.FilterAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CollageFilterActivity extends AppCompatActivity {
    /**
     * Public, unlike the other views; the save action captures whatever this view is rendering at
     * that moment.
     */
    public GPUImageView imagePreview;
    /**
     * Encoded image taken from the "byte_array" extra; onCreate decodes it once into sourceBitmap.
     */
    private byte[] imageBytes;
    private Bitmap sourceBitmap;
    private RecyclerView filterView;
    private FilterAdapter filterAdapter;
    private LinearLayoutManager layoutManager;
    private ImageButton saveButton;
    private AnalyticsTracker tracker;
    private File collageFile;
    private AdView adView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so adRecallTask runs there and may touch adView.
     */
    private final Handler handler = new Handler();
    private Toolbar toolbar;
    /**
     * Created in the constructor. Every post of it is preceded by removeCallbacks, so at most one
     * copy is ever pending.
     */
    private Runnable adRecallTask;
    /**
     * Each offline retry in scheduleAdLoad first copies maxAdRetryDelay into this field, so the
     * delay actually posted is 10000 ms.
     */
    private int adRetryDelay;
    private int maxAdRetryDelay;
    public CollageFilterActivity() {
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
     * The banner starts visible only when a connection exists; from then on the listener hides it
     * after a failed load and shows it after a successful one.
     */
    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        attachAdListener();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar__);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.apply_collage_filter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        // The save button sits inside the toolbar layout, so it is looked up on the toolbar rather
        // than on the whole activity.
        saveButton = (ImageButton) toolbar.findViewById(R.id.save_icon);
        imagePreview = (GPUImageView) findViewById(R.id.collage_filter_preview);
        filterView = (RecyclerView) findViewById(R.id.collage_filter_view);
    }

    private void attachAdListener() {
        // The listener only logs and toggles visibility. A failed load sets GONE, so the banner
        // takes no layout space; a loaded ad makes it visible again.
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
        // The flag is read from GlobalApplication on every call, so a change applies from the next
        // Save or Cancel.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            InterstitialHelper.getInstance(this).show();
        }
    }

    /**
     * Runs from adRecallTask. When online it sends one request and posts nothing more; the
     * listener handles the outcome. When offline it re-posts itself, so a screen resumed without a
     * connection checks at 0 ms, then at 10 s, 20 s and so on, until a connection appears and a
     * single load is made.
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

    /**
     * Maps the four AdRequest error codes to log text; any other code yields an empty message.
     */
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
     * The pending recall is removed before pausing so that no load attempt runs while the activity
     * is in the background; onResume posts a fresh one.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_filter);
        // The launching intent must carry extras that include a "byte_array" entry; without them
        // onCreate fails.
        imageBytes = getIntent().getExtras().getByteArray("byte_array");
        tracker = new AnalyticsTracker(this);
        initViews();
        initAdView();
        tracker.trackScreen(this, "Collage Filter Screen");
        // The bytes must decode to a bitmap; a null result from decodeByteArray would fail on
        // getWidth just below.
        sourceBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // The preview is sized to the bitmap's pixel size. A 1080 x 1350 bitmap, for example, gets
        // a 1080 x 1350 px view whatever the screen density.
        imagePreview.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        imagePreview.setImage(sourceBitmap);
        // The adapter gets the decoded source bitmap. setHasFixedSize below lets the strip skip
        // re-measuring itself when its items change.
        filterAdapter = new FilterAdapter(this, sourceBitmap);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterView.setLayoutManager(layoutManager);
        filterView.setHasFixedSize(true);
        filterView.setAdapter(filterAdapter);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tracker.trackEvent("Collage Save Button", "Button_Tapped");
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(CollageFilterActivity.this, R.style.DialogStyle);
                builder.setMessage("Do you want to save this collage?");
                builder.setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface
                                                        dialog, int which) {
                                // The dialog is dismissed before capturing and writing, so it does
                                // not stay on screen during the save.
                                dialog.dismiss();
                                try {
                                    // capture() blocks until the GPUImageView has produced a
                                    // bitmap of its current output and declares
                                    // InterruptedException, hence the outer handler.
                                    Bitmap bitmap = imagePreview.capture();
                                    try {
                                        // The name carries the current time in milliseconds, as in
                                        // collage_<millis>.jpg. The folder is the same one
                                        // CollageSelecterActivity creates.
                                        collageFile = new File(
                                                Environment.getExternalStorageDirectory() + "/Collage Maker",
                                                "collage_" + System.currentTimeMillis() + ".jpg");
                                        // mkdirs does nothing when the folder already exists, so
                                        // calling it before writing keeps the save independent of
                                        // earlier screens.
                                        collageFile.getParentFile().mkdirs();
                                        FileOutputStream fileOutputStream = new FileOutputStream(collageFile, true);
                                        // Quality 100 is the highest JPEG quality and gives the
                                        // least compression.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        fileOutputStream.close();
                                        Toast.makeText(CollageFilterActivity.this, "Collage Saved", Toast.LENGTH_SHORT).show();
                                        // The scan broadcast makes the new file show up in gallery
                                        // apps.
                                        sendBroadcast(new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(collageFile)));
                                        // MainActivity is opened only on success; both failure
                                        // paths show a toast and go no further.
                                        startActivity(new Intent(CollageFilterActivity.this, MainActivity.class));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(CollageFilterActivity.this, "There was an error while saving this collage", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CollageFilterActivity.this, "There was an error while saving this collage", Toast.LENGTH_SHORT).show();
                                }
                                // Reached after success and after either failure, so choosing Save
                                // always closes this screen, followed by an interstitial unless
                                // ads are removed.
                                finish();
                                showInterstitialAd();
                            }
                        }
                );
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface
                                                dialog, int which) {
                        dialog.dismiss();
                        // Cancel keeps the screen open but still shows an interstitial unless ads
                        // are removed.
                        showInterstitialAd();
                    }
                }
                );
                builder.create().show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyAds also nulls adView, so no ad method may run after this point.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through the base back handling; false is returned for every
        // item, including home.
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
        // The save button is made visible again on every resume.
        saveButton.setVisibility(View.VISIBLE);
        // With ads removed the banner is only hidden; no recall is posted, so scheduleAdLoad never
        // runs.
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
     * getActiveNetworkInfo returns null when there is no default network; a network must also
     * report both connected and available to count.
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
        // Removing first keeps a single pending recall even after repeated resumes. Delay 0 runs
        // the first load attempt on the next pass of the main loop rather than inside onResume.
        handler.removeCallbacks(adRecallTask);
        handler.postDelayed(adRecallTask, 0);
    }
}
