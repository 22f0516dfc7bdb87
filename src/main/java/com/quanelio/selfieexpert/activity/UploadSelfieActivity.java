/*
 * Opens the system picker for one gallery image and hands the chosen picture's URI on to the
 * filter screen. The contest id this screen was opened with is passed along unchanged, or as an
 * empty string when absent, so it can reach the upload step later. A cancelled pick does nothing
 * and leaves this screen open.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.analytics.AnalyticsTracker;

/**
 * Lets a signed-in user pick a selfie from the gallery and opens it in ImageFilterActivity, whose
 * confirm button leads to the upload.
 */
public class UploadSelfieActivity extends AppCompatActivity {

    /**
     * Matches the request in onActivityResult; results for any other request code are ignored
     * there.
     */
    private static final int PICK_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_selfie);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.upload_selfie));
        new AnalyticsTracker(this).trackScreen(this, "Upload_Selfie_Screen");
        findViewById(R.id.pick_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                photoPickerIntent.setAction(Intent.ACTION_PICK);
                // The chooser lets the user decide which gallery app answers the ACTION_PICK
                // request.
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), PICK_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with a result other than RESULT_OK or with no data, and both
        // cases are ignored.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            String contestId = getIntent().getStringExtra("contest_id");
            Intent intent = new Intent(this, ImageFilterActivity.class);
            // The picked content URI is passed in its string form under the "image_path" key.
            intent.putExtra("image_path", data.getData().toString());
            intent.putExtra("image_name", "image");
            intent.putExtra("contest_id", contestId == null ? "" : contestId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
