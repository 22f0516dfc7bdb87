/*
 * Entry screen of the collage feature with two actions: start a new collage through
 * CollageLayoutPicker, or pick an existing image and open it in CollageViewerActivity. Both
 * actions need read and write external storage permission. When that is missing, the runtime
 * request is made and pendingGalleryPick records which button was pressed, so
 * onRequestPermissionsResult can carry on with the same action. The external "Collage Maker"
 * folder is created on launch and again before each action. Banner and interstitial ads follow the
 * same lifecycle as the other collage screens and are skipped when adsRemoved is set.
 */
package com.quanelio.selfieexpert.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;

import java.io.File;

public class CollageSelecterActivity extends AppCompatActivity {
    private ImageButton collageButton;
    private ImageButton galleryButton;
    private File collageDir;
    /**
     * The same folder name the filter screen saves collages into.
     */
    private String folderName = "Collage Maker";
    /**
     * Links the chooser started with startActivityForResult to the check in onActivityResult.
     */
    private int pickRequestCode = 10;
    private AnalyticsTracker tracker;
    private AdView adView;
    private Toolbar toolbar;
    /**
     * True after a gallery tap and false after a collage tap; it is read when permissions come
     * back and reset once the gallery action runs.
     */
    private boolean pendingGalleryPick = false;
    private final Handler handler = new Handler();
    private Runnable adRecallTask;
    private int adRetryDelay, maxAdRetryDelay;

    public CollageSelecterActivity() {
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
     * The folder is resolved on every call, so it follows the current external storage root;
     * mkdirs also creates any missing parent folders.
     */
    private void createCollageDir() {
        collageDir = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!collageDir.exists()) {
            collageDir.mkdirs();
        }
    }


    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        attachAdListener();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar__);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Collage Maker");
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        collageButton = (ImageButton) findViewById(R.id.collage_button);
        galleryButton = (ImageButton) findViewById(R.id.gallery_button);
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
     * Target of the recall task. It loads one ad when online; when offline it re-posts
     * adRecallTask after 10000 ms, replacing any pending copy, until a connection is found.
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
     * Removing the recall before pausing stops offline retries from running while the screen is in
     * the background.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }

    /**
     * Resolves a file-system path by reading the MediaStore DATA column from the first row
     * returned for the uri.
     */
    public String getPathFromUri(Uri uri) {
        String path;
        String[] projection = {MediaStore.Images.Media.DATA};

        // managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
        // closed in this method.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        // A chooser's provider may give no cursor or no file path; the viewer then shows nothing
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
            return null;
        }
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(columnIndex);
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            String selectedImagePath = getPathFromUri(data.getData());
            // The path, which may be null as noted above, is passed on unchanged under
            // "collage_path".
            Intent intent = new Intent(this, CollageViewerActivity.class);
            intent.putExtra("collage_path", selectedImagePath);
            startActivity(intent);
            // Each successful pick is followed by an interstitial unless ads are removed.
            showInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key always opens MainActivity and finishes this screen; the base back handling
        // is not called.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_module);
        tracker = new AnalyticsTracker(this);
        tracker.trackScreen(this, "Home Screen");
        initViews();
        initAdView();
        // An interstitial is requested every time this screen is created.
        showInterstitialAd();
        // Created at launch, before either button is pressed; both buttons call it again before
        // starting their action.
        createCollageDir();
        collageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                tracker.trackEvent("Collage Button", "Button_Tapped");
                // Cleared so that a later permission result starts the layout picker rather than
                // the gallery.
                pendingGalleryPick = false;
                // Both permissions must already be granted. Otherwise the request is made and the
                // action continues only in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(CollageSelecterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(CollageSelecterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    createCollageDir();
                    Intent intent = new Intent(CollageSelecterActivity.this, CollageLayoutPicker.class);
                    startActivity(intent);
                } else {
                    // Runtime permission requests exist only from API 23, so below that nothing
                    // happens on this path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                tracker.trackEvent("Gallery Button", "Button_Tapped");
                // Set before the permission check so the gallery pick can resume after a grant.
                pendingGalleryPick = true;
                if (ContextCompat.checkSelfPermission(CollageSelecterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(CollageSelecterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    createCollageDir();
                    Intent intent = new Intent();
                    // ACTION_PICK on the external images collection, wrapped in a chooser titled
                    // "Select Collage"; the result arrives in onActivityResult under
                    // pickRequestCode.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Collage"), pickRequestCode);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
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
    protected void onPause() {
        super.onPause();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both buttons use request code 1, and pendingGalleryPick tells them apart.
        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, leaves this false and
            // nothing starts. A result such as [granted, denied] also ends false, through the
            // break.
            boolean granted = false;
            // Granted only if every requested permission was granted
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
                granted = true;
            }
            if (granted) {
                // Runs the gallery button's action now that permission has arrived, and clears the
                // flag first.
                if (pendingGalleryPick) {
                    pendingGalleryPick = false;
                    createCollageDir();
                    Intent pickIntent = new Intent();
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    pickIntent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(pickIntent, "Select Collage"), pickRequestCode);
                } else {
                    // Otherwise the collage button's action runs: ensure the folder exists, then
                    // open the layout picker.
                    createCollageDir();
                    Intent intent = new Intent(this, CollageLayoutPicker.class);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With ads removed the banner is only hidden and no recall is posted.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else
            resumeAds();

    }

    /**
     * adView is nulled after being destroyed, so no ad method may run afterwards.
     */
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
        // Removing first keeps one pending recall even after repeated resumes; delay 0 runs the
        // first load attempt on the next main-loop pass.
        handler.removeCallbacks(adRecallTask);
        handler.postDelayed(adRecallTask, 0);
    }
}
