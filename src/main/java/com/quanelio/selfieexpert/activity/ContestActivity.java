/*
 * On creation, POSTs a getContestPictures request with the session's user id to the server URL
 * through the app-wide Volley queue. The reply supplies the contest id, kept for the upload
 * screen. It also supplies the Pictures array, which is parsed into PictureModel objects and shown
 * through ContestFeedAdapter. The progress bar is hidden whichever way the request ends.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.feed.ContestFeedAdapter;
import app.prefs.UserSession;

/**
 * The current contest's pictures, each with its like status for the signed-in user; the toolbar
 * items open the previous winners and the upload of a selfie into the running contest.
 */
public class ContestActivity extends AppCompatActivity {

    /**
     * Cleared before each parse and then handed to the adapter, so the adapter and this activity
     * share the same list object.
     */
    private final ArrayList<PictureModel> pictures = new ArrayList<>();
    private RecyclerView feedView;
    private ProgressBar loadBar;
    /**
     * Stays null until the reply arrives, so choosing enter_contest before then starts the upload
     * screen with a null contest_id.
     */
    private String contestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The bar exists because the toolbar was installed just above; calling this before
        // setSupportActionBar would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contest));
        new AnalyticsTracker(this).trackScreen(this, "Contest_Screen");
        feedView = findViewById(R.id.contest_feed_view);
        feedView.setLayoutManager(new LinearLayoutManager(this));
        loadBar = findViewById(R.id.contest_load_bar);
        loadPictures();
    }

    private void loadPictures() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getContestPictures");
        params.put("user_id", new UserSession(this).getUserId());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadBar.setVisibility(View.GONE);
                // optString gives an empty string rather than throwing when contest_id is missing,
                // so the pictures are still parsed.
                contestId = response.optString("contest_id");
                try {
                    // getString throws on any missing key. Because the list was cleared before the
                    // loop, a failure at the third item leaves the first two in the list and shows
                    // the toast, and the adapter below still shows those two.
                    JSONArray array = response.getJSONArray("Pictures");
                    pictures.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        PictureModel model = new PictureModel();
                        model.setPictureId(item.getString("picture_id"));
                        model.setPictureUrl(item.getString("picture_url"));
                        model.setOwnerId(item.getString("user_id"));
                        model.setUserName(item.getString("name"));
                        // The JSON keys differ from the model's names here: "mode" fills the
                        // account type and "user_login_id" fills the social id.
                        model.setAccountType(item.getString("mode"));
                        model.setSocialId(item.getString("user_login_id"));
                        model.setLikedCounter(item.getString("liked_counter"));
                        model.setLikeStatus(item.getString("like_status"));
                        model.setNoOfComments(item.getString("no_of_comments"));
                        model.setInappropriateCount(item.getString("inappropriate_count"));
                        model.setDateTimePosted(item.getString("date_time_posted"));
                        pictures.add(model);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ContestActivity.this, "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
                }
                // This runs after the try, so the adapter is set on success and on a parse failure
                // alike, with whatever was parsed.
                feedView.setAdapter(new ContestFeedAdapter(ContestActivity.this, pictures));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadBar.setVisibility(View.GONE);
                Toast.makeText(ContestActivity.this, "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both callbacks on the main thread, which is why they touch views
        // directly.
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contest_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.previous_winners) {
            startActivity(new Intent(this, PreviousWinnerSelfiesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.enter_contest) {
            startActivity(new Intent(this, UploadSelfieActivity.class).putExtra("contest_id", contestId));
            return true;
        }
        // Up just finishes this activity, and false is still returned after it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
