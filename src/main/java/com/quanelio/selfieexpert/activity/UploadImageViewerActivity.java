/*
 * Previews a JPEG passed in as bytes and posts it to the backend as one JSON request. onCreate
 * reads the "image" and "contest_id" extras into fields and wires the button. upload() builds the
 * request from those fields, the session's user id and the app's current server time, then sends
 * it through the shared application queue. Both reply paths turn the button back on and hide the
 * spinner, so the screen can be used again after a reply or an error. Only the exact success
 * message moves on to the profile.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;

/**
 * Shows the filtered selfie and uploads it (a JPEG, base64 in the JSON body) for the signed-in
 * user and the given contest; after a successful upload the profile opens.
 */
public class UploadImageViewerActivity extends AppCompatActivity {

    /**
     * Raw bytes from the "image" extra. They are decoded for the preview and base64-encoded for
     * the upload.
     */
    private byte[] image;
    /**
     * May be null when the extra is absent; upload() sends an empty string in that case.
     */
    private String contestId;
    private Button uploadButton;
    private ProgressBar uploadProgress;
    private AnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image_viewer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.upload_selfie));
        tracker = new AnalyticsTracker(this);
        tracker.trackScreen(this, "Upload_Image_Viewer_Screen");
        image = getIntent().getByteArrayExtra("image");
        contestId = getIntent().getStringExtra("contest_id");
        ((ImageView) findViewById(R.id.upload_preview)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        uploadProgress = findViewById(R.id.upload_progress);
        uploadButton = findViewById(R.id.upload_button);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void upload() {
        tracker.trackEvent("Upload_Button", "Button_Tapped");
        Map<String, String> params = new HashMap<>();
        params.put("action", "uploadUserPicture");
        params.put("user_id", new UserSession(this).getUserId());
        params.put("contest_id", contestId == null ? "" : contestId);
        // NO_WRAP leaves out line breaks, so the whole picture becomes one unbroken string in the
        // JSON value.
        params.put("picture", Base64.encodeToString(image, Base64.NO_WRAP));
        params.put("date_time_posted", GlobalApplication.getInstance().getCurrentDateTime());
        // Stays disabled until a reply or an error arrives, so a second tap cannot queue a second
        // upload of the same picture.
        uploadButton.setEnabled(false);
        uploadProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                uploadButton.setEnabled(true);
                uploadProgress.setVisibility(View.GONE);
                try {
                    // The message sits inside a "Response" object. If either key is missing, the
                    // JSONException path below shows the generic failure toast instead.
                    String message = response.getJSONObject("Response").getString("message");
                    Toast.makeText(UploadImageViewerActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Compared word for word: any other text, even a reworded success, leaves the
                    // user on this screen with only the toast.
                    if (message.equals("User picture uploaded successfully.")) {
                        startActivity(new Intent(UploadImageViewerActivity.this, UserProfileActivity.class));
                        // Finishing removes this screen from the back stack, so Back from the
                        // profile does not return to a picture that was already uploaded.
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(UploadImageViewerActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uploadButton.setEnabled(true);
                uploadProgress.setVisibility(View.GONE);
                Toast.makeText(UploadImageViewerActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        });
        // A 30 second timeout with zero retries, so a slow upload is reported as failed instead of
        // being posted again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
