/*
 * Shows past contest winners fetched by one POST request, alongside a banner ad. onCreate binds
 * the views, sets the ad's first visibility and listener, shows the progress bar and queues the
 * request. The success listener parses the reply into the shared winners list and then attaches a
 * WinnerAdapter; the error listener hides the bar and shows a toast. Ad loading is driven by
 * adRetryRunnable on a Handler: onResume starts it, onPause cancels it and pauses the AdView,
 * onDestroy destroys the AdView. The adsRemoved flag on GlobalApplication gates each of those
 * lifecycle steps.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.ContestWinner;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.feed.WinnerAdapter;
import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviousWinnerSelfiesActivity extends AppCompatActivity
{
    private WinnerAdapter winnersAdapter;
    /**
     * Filled in place by the response listener and then handed to the adapter; only onCreate
     * triggers a load, and nothing here clears the list.
     */
    private ArrayList<ContestWinner> winners = new ArrayList<>();


    private LinearLayoutManager layoutManager;
    AdView adView;
    private RecyclerView winnersList;
    private ProgressBar loadingBar;
    /**
     * Overwritten on each parsed entry, so after the loop it holds only the last winner's picture
     * URL.
     */
    private String pictureUrl;
    private Toolbar toolbar;

    /**
     * Bound to the Looper of the thread that constructs the activity, so posted runnables run
     * where adView can be touched.
     */
    private final Handler handler = new Handler();

    /**
     * Never read before loadAd overwrites it with adMaxDelay, so every offline retry waits 10000
     * ms, including the first.
     */
    private int adRetryDelay = 3000;
    private int adMaxDelay = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_winner_selfies);

        AnalyticsTracker analyticTracker = new AnalyticsTracker(PreviousWinnerSelfiesActivity.this);
        analyticTracker.trackScreen(PreviousWinnerSelfiesActivity.this, "Previous_Winner_Screen");
        setupToolbarAndViews();
        setupAdView();

        // Stays visible until one of the two request listeners hides it.
        loadingBar.setVisibility(View.VISIBLE);
        loadWinners();
    }

    private void loadWinners() {

        Map<String, String> paramMap = new HashMap<>();
        // The request body is the single pair {"action":"getAllPreviousContestsWinners"}.
        paramMap.put("action", "getAllPreviousContestsWinners");
        JSONObject jsonObject = new JSONObject(paramMap);

        Request<JSONObject> winnersRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden when a response arrives, and by the error listener.
                        loadingBar.setVisibility(View.GONE);
                        // Entries are parsed only when "Response" exists and its message matches
                        // exactly; any other reply leaves the list unchanged, but the adapter
                        // below is still attached.
                        if (response.has("Response")) {
                            try {
                                JSONObject messageObject = response.getJSONObject("Response");
                                if (messageObject.getString("message").equals("Previous picture contest winners information found.")) {
                                    // "Winners" is read from the top-level reply, not from inside
                                    // the "Response" object.
                                    JSONArray winnersArray = response.getJSONArray("Winners");
                                    for (int i = 0; i < winnersArray.length(); i++) {
                                        JSONObject winnerObj = winnersArray.getJSONObject(i);

                                        ContestWinner winner = new ContestWinner();
                                        // getString throws JSONException on a missing key, which
                                        // ends the loop at the catch; if the third entry lacks
                                        // "mode", the first two winners are still kept and shown.
                                        String contestId = winnerObj.getString("contest_id");
                                        String contestName = winnerObj.getString("contest_name");
                                        String contestDate = winnerObj.getString("contest_date");
                                        String userName = winnerObj.getString("user_name");
                                        String userLoginId = winnerObj.getString("user_login_id");
                                        String winnerMode = winnerObj.getString("mode");
                                        pictureUrl = winnerObj.getString("picture_url");

                                        winner.setContestId(contestId);
                                        winner.setContestName(contestName);
                                        winner.setContestDate(contestDate);
                                        winner.setUserName(userName);
                                        winner.setUserLoginId(userLoginId);
                                        winner.setMode(winnerMode);
                                        winner.setPictureUrl(pictureUrl);

                                        winners.add(winner);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs on every successful reply, after parsing, so the list is always
                        // bound once even when empty.
                        winnersAdapter = new WinnerAdapter(PreviousWinnerSelfiesActivity.this, winners);
                        layoutManager = new LinearLayoutManager(PreviousWinnerSelfiesActivity.this);
                        winnersList.setLayoutManager(layoutManager);
                        winnersList.setHasFixedSize(true);
                        winnersList.setAdapter(winnersAdapter);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(PreviousWinnerSelfiesActivity.this, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                    }
                });
        RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
        // A 12500 ms timeout with 0 retries and 0 backoff means a single attempt; a timeout goes
        // straight to the error listener.
        winnersRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0,
                0.0F));
        requestQueue.add(winnersRequest);
    }

    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);
        // The GONE is replaced at once by the next line, so the banner starts visible only when a
        // network is connected.
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        initAdListener();
    }

    private void initAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The banner is hidden on failure, and no retry is scheduled from here.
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
                // A successful load makes the banner visible again, even after an earlier failure
                // hid it.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }
        });
    }

    private void setupToolbarAndViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.previous_winner));

        // View.setElevation exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        winnersList = (RecyclerView) findViewById(R.id.previous_winners_view);
        loadingBar = (ProgressBar) findViewById(R.id.winners_picture_load_bar);
    }

    /**
     * Load Ad on Handler
     */
    private Runnable adRetryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads","Recall");
            // Each run either requests an ad or, when offline, reposts itself through loadAd.
            loadAd();
        }
    };

    /**
     * Load Ad
     */
    private final void loadAd() {
        // Offline, this repeats every 10000 ms until a connection appears; once online it issues
        // one request and schedules nothing further.
        if(isNetworkAvailable()) {
            // Create an ad request.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Start loading the ad in the background.
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);
        }else {
            adRetryDelay = adMaxDelay;
            // Removing first keeps at most one pending copy of the runnable in the queue.
            handler.removeCallbacks(adRetryRunnable);
            handler.postDelayed(adRetryRunnable, adRetryDelay);
        }
    }



    /**
     * Get Ad Error Message
     */
    private String getAdErrorMessage(int errorCode){
        // Codes not listed below yield this empty string, so the log line then shows no reason.
        String errorMessage = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR :
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST :
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR :
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL :
                errorMessage = "No fill";
                break;
        }
        return errorMessage;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow closes the screen; false is returned for every item, home
        // included.
        if (id == android.R.id.home)
        {
            finish();
        }
        return false;
    }

    public void pauseAds() {
        Log.e("Ads", "Ends");
        // Cancels any pending retry so loadAd does not run while the activity is paused.
        handler.removeCallbacks(adRetryRunnable);
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if(!((GlobalApplication)getApplication()).adsRemoved){
            // destroyAds also clears the adView field, so it has to be the last ad call for this
            // activity.
            destroyAds();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(!((GlobalApplication)getApplication()).adsRemoved) {
            pauseAds();
        }
        // Paired with activateApp in onResume so the logger sees each foreground period.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked at every resume, so removing ads hides the banner the next time the screen
        // returns.
        if(((GlobalApplication)getApplication()).adsRemoved){
            adView.setVisibility(View.GONE);
        } else {
            resumeAds();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }

    public void destroyAds(){
        Log.e("Ads", "Destroy");
        // Releases the AdView before the field is set to null.
        adView.destroy();
        adView = null;
    }

    /**
     * Check Network Connectivity
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before the two status checks.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();

    }


    public void resumeAds() {
        Log.i("Ads", "Starts");
        // Visibility is recomputed here because connectivity may have changed while paused.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        handler.removeCallbacks(adRetryRunnable);
        // A zero delay runs loadAd on a later pass of the main loop, after onResume has returned.
        handler.postDelayed(adRetryRunnable, 0);
    }
}
