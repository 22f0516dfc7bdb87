/*
 * Lists the comments on one picture and lets the signed-in user post a new one, through Volley
 * JSON POST requests to the server URL resource. onCreate reads the picture and owner ids from the
 * Intent, sets up the views and the banner ad, shows a progress bar and calls loadComments. The
 * same call runs again on swipe-to-refresh and after each successful post. loadComments refills
 * the shared comments list from the response and attaches a new CommentAdapter each time.
 * isRefreshing tells its listeners whether to stop the swipe spinner. The banner ad and Facebook
 * app-event logging are paused and resumed with the activity, and ad work is skipped while the
 * application's adsRemoved flag is set.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.Comment;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.analytics.AnalyticsTracker;
import app.feed.CommentAdapter;
import app.prefs.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {

    /**
     * Sent as "picture_id" both when loading comments and when posting one.
     */
    private String pictureId;
    /**
     * Used only as an argument to CommentAdapter.
     */
    private String pictureOwnerId;

    private RecyclerView commentsView;
    private LinearLayoutManager layoutManager;
    private CommentAdapter commentsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText commentField;
    private ImageButton postButton;
    private ProgressBar loadProgressBar;
    private RelativeLayout noCommentsLayout;
    private Toolbar toolbar;

    AdView adView;

    /**
     * Provides the user id sent with a new comment.
     */
    private UserSession sessionManager;
    private AnalyticsTracker analyticsTracker;

    /**
     * These fields are overwritten for each comment in the parse loop, so afterwards they hold the
     * last comment's values.
     */
    private String userId;
    private String userLoginId;
    private String userName;
    private String postMode;
    private String commentId;
    private String commentText;
    private String commentDateTime;

    /**
     * Set only by the swipe listener. Both request listeners clear it and stop the spinner, so a
     * load started from onCreate or after a post leaves the spinner untouched.
     */
    private boolean isRefreshing = false;

    /**
     * The same list object is handed to every new adapter. It is cleared and refilled only when
     * the server reports that comments were found.
     */
    private ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Bound to the thread that creates the activity, so ad retries run there.
     */
    private final Handler handler = new Handler();
    /**
     * requestAd sets this to maxRetryDelay before each offline retry, so retries are 10000 ms
     * apart.
     */
    private int retryDelay = 3000;
    private int maxRetryDelay = 10000;
    /**
     * Posted by resumeAds and requeued by requestAd while offline. Cancelled by pauseAds.
     */
    private Runnable adRecallTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    /**
     * Must follow setContentView. The banner starts visible only if a network exists at that
     * moment.
     */
    private void initAdView() {
        // Create the adView.
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setUpAdListener();
    }

    /**
     * Must run before loadComments and before the listeners are attached in onCreate, because they
     * use the fields set here.
     */
    private void initViews() {
        // Init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.comment));

        // Toolbar.setElevation exists only from API 21, so older devices keep a flat toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comments_refresh_layout);
        noCommentsLayout = (RelativeLayout) findViewById(R.id.no_comments_layout);
        commentsView = (RecyclerView) findViewById(R.id.comments_view);
        loadProgressBar = (ProgressBar) findViewById(R.id.comments_load_bar);
        commentField = (EditText) findViewById(R.id.write_comment_field);
        postButton = (ImageButton) findViewById(R.id.post_button);
    }

    /**
     * Sends {"action":"getPictureComments","picture_id":pictureId} and handles the reply on the
     * main thread. The reply is expected to have a "Response" object with a "message" and a
     * top-level "Comments" array.
     */
    private void loadComments() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getPictureComments");
        params.put("picture_id", pictureId);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                getString(R.string.server_url),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is stopped only when this load came from a swipe.
                        if (isRefreshing) {
                            isRefreshing = false;
                            refreshLayout.setRefreshing(false);
                        }
                        // The list is shown and the empty-state layout hidden before parsing. The
                        // else branch below reverses this when no comments are reported.
                        loadProgressBar.setVisibility(View.GONE);
                        commentsView.setVisibility(View.VISIBLE);
                        noCommentsLayout.setVisibility(View.GONE);
                        // If a reply lacks "Response", the list keeps its previous contents, but
                        // the adapter is still rebuilt below.
                        if (response.has("Response")) {
                            try {
                                JSONObject res = response.getJSONObject("Response");
                                // Only this exact message counts as success. Any other message
                                // shows the empty-state layout.
                                if (res.getString("message").equals("Picture comments found!")) {
                                    // "Comments" is read from the outer response, not from the
                                    // "Response" object.
                                    JSONArray comments = response.getJSONArray("Comments");
                                    // Clearing first makes each reload replace the list rather
                                    // than append to it.
                                    CommentsActivity.this.comments.clear();
                                    for (int i = 0; i < comments.length(); i++) {
                                        JSONObject commentObject = comments.getJSONObject(i);
                                        // getString throws if a key is missing. The catch then
                                        // ends the loop, so comments parsed before the bad entry
                                        // stay. For example, if the third entry lacks "mode", two
                                        // comments are shown.
                                        userId = commentObject.getString("user_id");
                                        userLoginId = commentObject.getString("user_login_id");
                                        userName = commentObject.getString("name");
                                        postMode = commentObject.getString("mode");
                                        commentId = commentObject.getString("comment_id");
                                        commentText = commentObject.getString("comment");
                                        commentDateTime = commentObject.getString("comment_date_time");
                                        Comment comment = new Comment();
                                        comment.setUserId(userId);
                                        comment.setUserLoginId(userLoginId);
                                        comment.setName(userName);
                                        comment.setMode(postMode);
                                        comment.setCommentId(commentId);
                                        comment.setComment(commentText);
                                        comment.setCommentDateTime(commentDateTime);
                                        CommentsActivity.this.comments.add(comment);
                                    }
                                } else {
                                    commentsView.setVisibility(View.GONE);
                                    noCommentsLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every successful reply, including ones that failed to parse, so
                        // the view always reflects the current list.
                        commentsAdapter = new CommentAdapter(CommentsActivity.this, pictureOwnerId, comments);
                        layoutManager = new LinearLayoutManager(CommentsActivity.this);
                        commentsView.setLayoutManager(layoutManager);
                        commentsView.setHasFixedSize(true);
                        commentsView.setAdapter(commentsAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the list and adapter stay as they were.
                        // Only the progress bar and spinner are cleared and a toast is shown.
                        error.printStackTrace();
                        if (isRefreshing) {
                            isRefreshing = false;
                            refreshLayout.setRefreshing(false);
                        }
                        loadProgressBar.setVisibility(View.GONE);
                        Toast.makeText(CommentsActivity.this, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                    }
                });

        // Sent through the app's one request queue.
        GlobalApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * The banner is shown only after an ad actually loads and is hidden on failure.
     */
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
                // Hides the banner so no empty space is left.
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
     * Starts one ad load when online. Otherwise it removes and reposts adRecallTask 10000 ms
     * later, so at most one retry is pending.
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
     * Label for logging only. Codes not listed give an empty string.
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
     * Removing the pending retry first stops a background ad load after the activity pauses.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        final Intent intent = getIntent();
        // Both ids are null if the launching Intent omits them.
        pictureId = intent.getStringExtra("picture_id");
        pictureOwnerId = intent.getStringExtra("picture_owner_id");

        sessionManager = new UserSession(CommentsActivity.this);
        analyticsTracker = new AnalyticsTracker(CommentsActivity.this);

        analyticsTracker.trackScreen(this, "Comment_Activity");

        initViews();
        initAdView();

        // Shown before the first load; the response or error listener hides it.
        loadProgressBar.setVisibility(View.VISIBLE);

        loadComments();

        // The flag is set before loading, so that the reply stops the swipe spinner.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefreshing = true;
                        loadComments();
                    }
                }
        );

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: network, then non-blank text, and only then is a
                // request built. Each failure shows its own toast.
                if (isNetworkAvailable()) {
                    // matches needs the whole text to be whitespace. For example, "   " is
                    // rejected, while " hi " is sent as typed, untrimmed.
                    if (commentField.getText().length() != 0 &&
                            !commentField.getText().toString().matches("\\s*")) {
                        analyticsTracker.trackEvent("Comment_Post_Button", "Button_Tapped");
                        String comment = commentField.getText().toString();
                        final Map<String, String> params = new HashMap<>();
                        params.put("action", "addUserPictureComments");
                        params.put("user_id", sessionManager.getUserId());
                        params.put("picture_id", pictureId);
                        params.put("comment", comment);
                        // The timestamp comes from GlobalApplication on the device, not from the
                        // server.
                        params.put("comment_date_time", GlobalApplication.getInstance().getCurrentDateTime());

                        // Further taps do nothing until the success or error listener re-enables
                        // the button, so one tap sends one comment.
                        postButton.setEnabled(false);

                        JsonObjectRequest jObjRequest = new JsonObjectRequest(
                                Request.Method.POST,
                                getString(R.string.server_url),
                                new JSONObject(params),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        postButton.setEnabled(true);
                                        if (response.has("Response")) {
                                            try {
                                                JSONObject res = response.getJSONObject("Response");
                                                // The server message must equal this text exactly as
                                                // written here. Any other text is treated as a
                                                // failure.
                                                if (res.getString("message").equals("User commment on picture added successfully.")) {
                                                    // Hide the keyboard before reloading the comments
                                                    InputMethodManager inputManager = (InputMethodManager)
                                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    // Uses the field's window token, so the keyboard
                                                    // opened for commentField is the one closed.
                                                    inputManager.hideSoftInputFromWindow(commentField.getWindowToken(), 0);

                                                    // loadComments is asynchronous, so the field is
                                                    // cleared right away while the reload is still in
                                                    // flight.
                                                    loadProgressBar.setVisibility(View.VISIBLE);
                                                    loadComments();
                                                    commentField.setText("");
                                                } else {
                                                    // The button was already re-enabled above, so the
                                                    // user can retry.
                                                    Toast.makeText(CommentsActivity.this, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        // A failed post re-enables the button without a toast, and
                                        // the typed text is kept.
                                        postButton.setEnabled(true);
                                    }
                                }
                        );

                        // Volley runs the request off the main thread and delivers the listeners
                        // back on it.
                        GlobalApplication.getInstance().getRequestQueue().add(jObjRequest);
                    } else {
                        Toast.makeText(CommentsActivity.this, "Please write something in order to comment", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommentsActivity.this, "No internet connected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped while adsRemoved is set. This relies on that flag keeping the same value as in
        // onPause and onResume.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item: The menu item that was selected.
     * @return: Return false to allow normal menu processing to proceed,
     * true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back. Both branches return false.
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
        // Ads are paused only when not removed. The app-event logging call runs either way.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
        // Paired with activateApp in onResume; both are skipped below API 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When ads are removed, the banner is only hidden. No request is made and no retry is
        // posted.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            resumeAds();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }

    /**
     * Leaves adView null, so ad methods must not run on this instance afterwards.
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
        // A null NetworkInfo means there is no active network. Both connected and available must
        // hold.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            // Network is present, connected and available
            isAvailable = true;
        }
        return isAvailable;
    }

    public void resumeAds() {
        Log.i("Ads", "Starts");
        // Visibility is set from the current network state. The ad listener then adjusts it once a
        // load succeeds or fails.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        handler.removeCallbacks(adRecallTask);
        // A delay of 0 runs requestAd on the handler's next turn. Removing first drops any retry
        // already pending.
        handler.postDelayed(adRecallTask, 0);
    }
}
