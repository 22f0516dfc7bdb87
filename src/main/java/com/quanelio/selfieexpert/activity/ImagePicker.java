/*
 * Lists images for a collage and lets the user pick enough of them before opening CollageActivity.
 * onCreate reads type, piece_size and theme_id from the Intent, then walks external storage with
 * collectImageFolders to fill imageFolders. It then builds a three-column grid backed by
 * ImagePickerAdapter, and the choose button checks that adapter's selectedPaths. The banner ad
 * follows the cycle onResume, startAds, recallTask, loadAd, with offline retries on the shared
 * Handler; onPause cancels them and onDestroy releases the banner unless adsRemoved is set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.feed.ImagePickerAdapter;
import app.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class ImagePicker extends AppCompatActivity {


    private RecyclerView photosRecyclerView;

    private ImagePickerAdapter imageAdapter;

    /**
     * Folder paths that contain images, each listed once, filled by collectImageFolders.
     */
    public ArrayList<String> imageFolders = new ArrayList<>();

    private Toolbar toolbar;

    private ImageButton chooseButton;

    /**
     * type and themeId are only forwarded to CollageActivity, while pieceSize is forwarded and
     * also copied into photoCount as the minimum selection.
     */
    private int type = 0, photoCount = 0, themeId = 0, pieceSize = 0;

    public TextView noImagesText;

    private AnalyticsTracker tracker;

    private AdView adView;

    private final Handler handler = new Handler();
    /**
     * currentDelay is replaced by maxDelay before each offline retry, so retries wait 10000 ms.
     */
    private int currentDelay = 3000;
    private int maxDelay = 10000;

    /**
     * One shared instance lets removeCallbacks cancel any pending retry before another is posted.
     */
    private Runnable recallTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");

            loadAd();
        }
    };

    /**
     * The banner starts hidden and is shown only when a network is up; load results later decide
     * its visibility.
     */
    private void initAdView() {
        adView = findViewById(R.id.adView);

        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable()
                ? View.VISIBLE
                : View.GONE);

        setupAdListener();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar__);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.choose_photos));
        // Elevation is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        }
        chooseButton = toolbar.findViewById(R.id.choose_icon);
        photosRecyclerView = findViewById(R.id.camera_images);
        noImagesText = findViewById(R.id.no_images_texts);
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));

                // A failed load hides the banner; no retry is scheduled here.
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

    /**
     * When online, it sends a single AdRequest. When offline, it reposts recallTask after
     * maxDelay, so connectivity is rechecked every 10 s until pauseAds cancels it.
     */
    private final void loadAd() {
        if (isNetworkAvailable()) {

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } else {
            // offline: try again later
            currentDelay = maxDelay;

            handler.removeCallbacks(recallTask);
            handler.postDelayed(recallTask, currentDelay);
        }
    }

    /**
     * Codes other than the four listed map to an empty label in the log.
     */
    private String getAdErrorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                return "Internal error";
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                return "Invalid request";
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                return "Network Error";
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                return "No fill";
            }
            default:
                return "";
        }
    }

    /**
     * Removes the queued retry before pausing, so nothing loads while the screen is in the
     * background.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");

        handler.removeCallbacks(recallTask);

        adView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        // Missing extras default to 0.
        type = getIntent().getIntExtra("type", 0);
        pieceSize = getIntent().getIntExtra("piece_size", 0);
        themeId = getIntent().getIntExtra("theme_id", 0);

        // photoCount is the least number of photos the choose button accepts; with 0, any
        // non-empty selection passes.
        photoCount = pieceSize;

        tracker = new AnalyticsTracker(this);

        // The scan starts at the storage root, so every readable folder below it is visited in
        // onCreate before the grid is built.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        File myDir = new File(root);

        // The return value is ignored because it is the imageFolders field itself.
        collectImageFolders(myDir);

        initViews();
        initAdView();

        tracker.trackScreen(this, "Image Picker Screen");

        imageAdapter = new ImagePickerAdapter(this, photoCount);
        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(manager);
        photosRecyclerView.setHasFixedSize(true);
        photosRecyclerView.setAdapter(imageAdapter);

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection is rejected before the count check.
                if (imageAdapter.selectedPaths.isEmpty()) {
                    Toast.makeText(ImagePicker.this, "Please select a photo", Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(ImagePicker.this, CollageActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("piece_size", pieceSize);
                    intent.putExtra("theme_id", themeId);



                    // With piece_size 4, three selected photos get "Please select more photos",
                    // while four or more open the collage with the adapter's list as photos_array.
                    if (imageAdapter.selectedPaths.size() >= photoCount) {
                        intent.putStringArrayListExtra("photos_array", imageAdapter.selectedPaths);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ImagePicker.this, "Please select more photos", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        // Logs each collected folder path.
        for (int i = 0; i < imageFolders.size(); i++) {
            Log.e("Files Folders", imageFolders.get(i));
        }

    }

    // Recursively collects every folder that contains at least one image file
    private ArrayList<String> collectImageFolders(File file) {
        // listFiles returns null for paths that are not directories or cannot be read, so those
        // are skipped.
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {

            for (File f: files) {
                if (f.isDirectory()) {
                    // Recursion depth follows the folder nesting under the starting directory.
                    collectImageFolders(f);
                }else if (f.getName().endsWith(".png") ||
                        f.getName().endsWith(".jpg") ||
                        f.getName().endsWith(".jpeg")) {
                    // The suffix check is case-sensitive, so ".JPG" is not matched. The folder is
                    // the path up to the last '/', so /storage/emulated/0/DCIM/Camera/a.jpg yields
                    // /storage/emulated/0/DCIM/Camera.
                    String absoluteFolder = f.getPath().substring(0, f.getPath().lastIndexOf('/'));
                    // A folder holding many images is added only once; the check is a linear
                    // search of the list.
                    if (!imageFolders.contains(absoluteFolder)) {
                        imageFolders.add(absoluteFolder);
                    }
                }
            }
        }



        // Returns the shared field, which builds up across calls; a repeat call adds only folders
        // not yet present.
        return imageFolders;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the banner only when ads are in use.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow acts like Back, and false is returned for every item.
            super.onBackPressed();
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

        // Shown again on every resume.
        chooseButton.setVisibility(View.VISIBLE);

        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }
    }

    public void destroyAds() {
        Log.e("Ads", "Destroy");

        adView.destroy();
        // Drops the reference after destroy, so adView is null from here on.
        adView = null;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Returns true only when an active network exists and is both connected and available.
        if (ni != null && ni.isConnected() && ni.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void startAds() {
        Log.i("Ads", "Starts");

        adView.setVisibility(isNetworkAvailable()
                ? View.VISIBLE
                : View.GONE);

        adView.resume();

        // Cancels any pending retry, then posts with zero delay so loadAd runs on the next Handler
        // turn.
        handler.removeCallbacks(recallTask);
        handler.postDelayed(recallTask, 0);
    }
}
