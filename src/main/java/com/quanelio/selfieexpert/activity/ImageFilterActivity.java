/*
 * Shows one image under a live GPU filter preview with a horizontal strip of filters, then either
 * sends the filtered result on for upload or saves it to external storage. onCreate reads the
 * image path and source flags from the Intent and decodes a half-size bitmap. It hands that bitmap
 * to both the GPUImageView and the ImageFilterAdapter, and each toolbar button later captures
 * whatever filter the view is showing. A banner ad runs alongside: onResume calls startAds, which
 * posts recallTask to the shared Handler; recallTask calls loadAd, which reposts it while offline.
 * onPause and onDestroy cancel or release the banner unless the application's adsRemoved flag is
 * set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.feed.ImageFilterAdapter;
import app.analytics.AnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageFilterActivity extends AppCompatActivity   {

    /**
     * Both buttons sit inside the toolbar, and onResume shows one of them depending on fromCamera
     * and fromFilters.
     */
    private ImageButton confirmButton, saveButton;
    private Toolbar toolbar;

    /**
     * Holds the decoded bitmap and the current filter, and both button handlers read the filtered
     * result from it through capture().
     */
    public GPUImageView gpuImageView;
    private RecyclerView filterRecyclerView;

    private ImageFilterAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Half-size decode of the source image, shared by the preview and the filter adapter.
     */
    private Bitmap bitmap;

    private AnalyticsTracker tracker;

    /**
     * imageName decides the saved file name, while contestId is only passed on to the upload
     * screen.
     */
    private String imageName, contestId;
    private String imagePath;

    /**
     * Both come from the Intent: fromCamera picks file-path decoding over a content Uri, and
     * either flag switches the toolbar to the save button.
     */
    private boolean fromCamera = false, fromFilters = false;


    /**
     * Target of the latest save, kept so the media scanner broadcast can point at the same file.
     */
    private File savedFile;
    AdView adView;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, and
     * recallTask and the ad calls run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * currentDelay is set to maxDelay before every offline retry, so each retry waits 10000 ms.
     */
    private int currentDelay = 3000;
    private int maxDelay = 10000;

    /**
     * A single Runnable instance lets removeCallbacks cancel any pending retry before a new one is
     * posted.
     */
    private Runnable recallTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");

            loadAd();
        }
    };

    /**
     * The banner starts hidden and is shown only when a network is up; the listener later shows or
     * hides it based on each load result.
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
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.apply_filter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Toolbar elevation is only applied on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }
        // Looked up through the toolbar because the buttons are part of its layout.
        confirmButton = toolbar.findViewById(R.id.confirm_button);
        saveButton = toolbar.findViewById(R.id.save_button);
        gpuImageView = (GPUImageView) findViewById(R.id.image_filter_preview);
        filterRecyclerView = (RecyclerView) findViewById(R.id.image_filter_view);
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner so it takes no space; nothing is rescheduled
                // here, because only the offline branch of loadAd retries.
                Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));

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
     * When online, it sends one default AdRequest. When offline, it reposts recallTask after
     * maxDelay, so the check repeats every 10 s until the network returns or pauseAds cancels it.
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
     * Turns the SDK error code into a log label, and any code other than the four listed gives an
     * empty label.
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
     * Cancels any queued retry so no load fires while paused, then pauses the banner.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");

        handler.removeCallbacks(recallTask);

        adView.pause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);

        // getExtras() must be non-null and hold image_path; the other extras fall back to null or
        // false when absent.
        imagePath = getIntent().getExtras().getString("image_path");
        imageName = getIntent().getStringExtra("image_name");
        contestId = getIntent().getStringExtra("contest_id");
        fromCamera = getIntent().getBooleanExtra("from_camera", false);
        fromFilters = getIntent().getBooleanExtra("from_filters", false);

        tracker = new AnalyticsTracker(this);
        initViews();
        initAdView();

        Uri imageUri = Uri.parse(imagePath);

        // Images not from the camera are read as content Uris through the ContentResolver. Camera
        // images arrive as plain file paths. If opening the stream fails, the screen says so and
        // closes.
        if (!fromCamera) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "There was an error while opening this image", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 keeps every second pixel in each direction, so a 4000x3000 source
            // decodes to 2000x1500, a quarter of the pixels.
            options.inSampleSize=2;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize=2;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }

        gpuImageView.setImage(bitmap);

        // The adapter gets the same bitmap to build its filter previews.
        adapter = new ImageFilterAdapter(ImageFilterActivity.this, bitmap);
        layoutManager = new LinearLayoutManager(ImageFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setHasFixedSize(true);
        filterRecyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // get filter image
                    Bitmap filteredBitmap = gpuImageView.capture();

                    // make as a jpg format and compress it then get it as byte array
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // Quality 70 gives a smaller byte array, which travels inside the Intent as
                    // the "image" extra instead of as a file.
                    filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteStream);
                    // It is safe to recycle here because the compressed bytes are already held in
                    // byteStream.
                    filteredBitmap.recycle();
                    byte[] byteArray = byteStream.toByteArray();

                    Intent intent = new Intent(ImageFilterActivity.this, UploadImageViewerActivity.class);
                    intent.putExtra("image", byteArray);
                    intent.putExtra("contest_id", contestId);
                    startActivity(intent);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Toast.makeText(ImageFilterActivity.this, "There was an error while applying this filter",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged before capturing, so the tap is counted even when saving fails.
                tracker.trackEvent("Filter_Image_Save_Button", "Button_Tapped");
                try {
                    Bitmap filteredBitmap = gpuImageView.capture();
                    FileOutputStream fileOutputStream = null;
                    try {

                        // The name "image" gets a timestamp, giving filtered_image_<millis>.jpg.
                        // Any other name is only prefixed, so "selfie.jpg" becomes
                        // filtered_selfie.jpg, and saving that name again replaces the file.
                        if (imageName.equals("image")) {
                            savedFile = new File(Environment.getExternalStorageDirectory()
                                    + "/Selfie Expert/Edited Pictures", "filtered_" + imageName + "_"
                                    + System.currentTimeMillis() + ".jpg");
                        }else {
                            savedFile = new File(Environment.getExternalStorageDirectory()
                                    + "/Selfie Expert/Edited Pictures", "filtered_" + imageName);
                        }

                        // Creates the Selfie Expert/Edited Pictures folder if it is absent; the
                        // result is ignored, so a folder that cannot be written shows up as an
                        // IOException from the stream.
                        savedFile.getParentFile().mkdirs();
                        // With append set to false, an existing file of the same name is truncated
                        // and overwritten.
                        fileOutputStream = new FileOutputStream(savedFile,
                                false);
                        // The saved copy uses JPEG quality 100, while the upload path uses 70.
                        filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        Toast.makeText(ImageFilterActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
                        // Asks the media scanner to index the new file so gallery apps list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(savedFile)));

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ImageFilterActivity.this, "There was an error while saving this image",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Toast.makeText(ImageFilterActivity.this, "There was an error while applying this filter",
                            Toast.LENGTH_SHORT).show();
                }

                // Runs after success and after both error paths, so the screen closes whether or
                // not the save worked.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hidden here and in onPause; onResume decides which button comes back.
        confirmButton.setVisibility(View.GONE);

        // Only releases the banner when ads are in use, matching the check in onResume.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and false is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        confirmButton.setVisibility(View.GONE);

        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Images from the camera or filter flows get the save button; all others get confirm,
        // which leads to upload.
        if (fromFilters || fromCamera) {
            saveButton.setVisibility(View.VISIBLE);
        }else {
            confirmButton.setVisibility(View.VISIBLE);
        }

        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }
    }

    /**
     * Releases the banner and drops the reference, so adView is null from here on.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");

        adView.destroy();
        adView = null;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Returns true only if an active network exists and reports itself as both connected and
        // available.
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

        // Clears any queued retry so only one recallTask is pending, then posts with zero delay so
        // loadAd runs on the Handler's next turn.
        handler.removeCallbacks(recallTask);
        handler.postDelayed(recallTask, 0);
    }
}
