/*
 * Shows one picture posted by the signed-in user, with their profile photo and name, the like
 * count, a relative posting time and a link to the comments, and lets them delete the picture from
 * a popup menu. onCreate reads the picture details from the launching intent, binds the views,
 * sets up the banner ad, loads both images with Picasso and asks the server whether the picture
 * has comments. The banner follows the lifecycle: onResume posts adRefreshTask on the handler at
 * once, requestAd either loads an ad or re-posts the task while offline, and onPause removes it.
 * Both server calls POST a JSON action map through the shared Volley queue, and the text in
 * "Response.message" decides the outcome.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String fields below hold intent extras that are read once in onCreate and reused later by
 * the click handlers and the delete request.
 */
public class UserImageViewerActivity extends AppCompatActivity
{
    private UserSession userSession;
    private Toolbar toolbar;
    private CircleImageView profilePicture;
    private TextView profileName;
    private ProgressBar imageLoadingBar;
    private TextView likeInfoText;
    private TextView commentInfoText;
    private TextView pictureTimeText;
    private ImageButton menuButton;
    private ImageView userPictureView;
    private ImageView commentImage;
    /**
     * Sent as picture_id in both server requests and forwarded to CommentsActivity.
     */
    private String pictureId;
    private String imageUrl;
    private String likes;
    private String timePosted;
    /**
     * Kept as the raw extra text, so it is shown exactly as received and only compared with "1" to
     * choose the wording.
     */
    private String commentCount;
    private String pictureOwnerId;
    private AnalyticsTracker analytics;

    // ADS
    AdView adView;
    // Milliseconds to wait before requesting an ad again while there is no network.
    private int adRetryDelay = 10 * 1000;
    // The delay used when the ad request is scheduled again; set to adRetryDelay when offline.
    private int currentAdDelay = 3 * 1000;



    // Called when leaving the activity
    @Override
    protected void onPause() {
        super.onPause();
        // The adsRemoved flag is read on every call, and the refresh task is only removed inside
        // this branch.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }

        // Paired with activateApp in onResume so the event logger sees each visit to this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    // Called when re-entering the activity
    @Override
    protected void onResume() {
        super.onResume();
        // With ads removed the banner is hidden and no refresh task is posted, so requestAd never
        // runs.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            // resumeAds posts adRefreshTask with zero delay, so each return to the screen starts a
            // new ad request.
            resumeAds();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }

    // Called before the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyAds sets adView to null after destroying it; adView is assigned again only by
        // setupAds in onCreate.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        // The starting visibility is chosen by connectivity here, and onAdLoaded or
        // onAdFailedToLoad change it later.
        adView.setVisibility(View.GONE);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // setupAds runs in onCreate, before the first onResume, so adView is already bound and has
        // its listener when resumeAds uses it.
        setAdListener();
    }

    public void resumeAds() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        adView.resume();
        // Removing before posting keeps at most one pending adRefreshTask, even if resumeAds is
        // called several times.
        handler.removeCallbacks(adRefreshTask);
        handler.postDelayed(adRefreshTask, 0);
    }

    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRefreshTask);
        // The task is removed first so that no queued requestAd can load into a paused view.
        adView.pause();
    }

    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // All three checks must pass; getActiveNetworkInfo returns null when there is no default
        // network, for example in airplane mode.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    private void setAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(errorCode));
                // A failed load hides the banner and posts no retry; the next attempt comes from
                // the next onResume.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                // The banner becomes visible only once an ad has actually arrived.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Convert error codes into readable format
    private String describeAdError(int code) {
        // Codes that match no case return this empty string, so the failure log line then ends
        // right after the colon.
        String reason = "";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                reason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                reason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                reason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = "No fill";
                break;
        }
        return reason;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * posted tasks run on that thread.
     */
    private final Handler handler = new Handler();

    // Loads an ad when online, otherwise schedules another attempt.
    private final void requestAd() {
        // While offline, currentAdDelay becomes adRetryDelay (10 000 ms) and the task re-posts
        // itself, so the check repeats every 10 seconds until a network appears or onPause removes
        // it. When online, a single loadAd is made and nothing more is scheduled here.
        if (!isNetworkAvailable()) {
            currentAdDelay = adRetryDelay;
            handler.removeCallbacks(adRefreshTask);
            handler.postDelayed(adRefreshTask, currentAdDelay);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    // A Runnable for fetching a new ad.
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            // Runs on the handler's thread, so requestAd and its adView calls happen there.
            requestAd();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_image_viewer);

        // Getting data from intent
        pictureId = getIntent().getStringExtra("picture_id");
        imageUrl = getIntent().getStringExtra("image_url");
        likes = getIntent().getStringExtra("likes");
        commentCount = getIntent().getStringExtra("number_of_comment");
        timePosted = getIntent().getStringExtra("time_posted");
        pictureOwnerId = getIntent().getStringExtra("picture_owner_id");

        userSession = new UserSession(this);
        analytics = new AnalyticsTracker(this);
        analytics.trackScreen(this, "User_Profile_Selfie_View_Screen");

        // The view fields stay null until bindViews runs, so it must come before setupAds and
        // every step below.
        bindViews();

        setupAds();

        // User data
        if (userSession.getProfilePictureUrl().equals("null"))
        {
            // A stored URL equal to the text "null" means the user has no profile photo; calling
            // equals needs getProfilePictureUrl to return a non-null value.
            profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
        }
        else
        {
            RequestCreator request = Picasso.with(this).load(userSession.getProfilePictureUrl());
            // noFade makes Picasso show the loaded photo without a crossfade.
            request.noFade();
            request.into(profilePicture);
        }

        profileName.setText(userSession.getUserName());

        // Setting user picture
        imageLoadingBar.setVisibility(View.VISIBLE);
        // The loading bar is shown just before this call, and both callbacks hide it, on success
        // and on failure alike.
        Picasso.with(this).load(imageUrl).into(userPictureView, new Callback() {
            @Override
            public void onError()
            {
                imageLoadingBar.setVisibility(View.GONE);
                Toast.makeText(UserImageViewerActivity.this, "Something went wrong while loading the image", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess()
            {
                imageLoadingBar.setVisibility(View.GONE);
            }
        });

        // Setting like information
        likeInfoText.setText("Liked by " + likes + " people");

        // Setting time
        String postedTime = timePosted.replace("UTC", "");
        // After "UTC" is removed, every run of non-letters is stripped, leaving only the letters.
        // For example "10:30 pm" gives "pm", so " PM" follows the getTimeAgo text, while input
        // with no other letters leaves a single trailing space.
        String timeZone = postedTime.replaceAll("[^A-Za-z]+", "");
        timeZone = " " + timeZone;
        // getTimeAgo receives the time with "UTC" removed but still holding any other letters.
        pictureTimeText.setText(GlobalApplication.getInstance().getTimeAgo(this, postedTime) + timeZone.toUpperCase());

        // (...) button
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPopupMenu(menuButton);
            }
        });


        // The request is asynchronous, so commentInfoText keeps its layout visibility until the
        // reply arrives.
        loadUserComments();


        commentImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This listener and the one on commentInfoText open the same screen with the same
                // extras; they differ only in the analytics event name.
                analytics.trackEvent("Profile_Comment_Button", "Button_Tapped");
                Intent goToComments = new Intent(UserImageViewerActivity.this, CommentsActivity.class);
                goToComments.putExtra("picture_id", pictureId);
                goToComments.putExtra("picture_owner_id", pictureOwnerId);
                startActivity(goToComments);
            }
        });

        commentInfoText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                analytics.trackEvent("Profile_Comment_View", "Button_Tapped");
                Intent goToComments = new Intent(UserImageViewerActivity.this, CommentsActivity.class);
                goToComments.putExtra("picture_id", pictureId);
                goToComments.putExtra("picture_owner_id", pictureOwnerId);
                startActivity(goToComments);
            }
        });
    }



    /**
     * Posts getUserPictureComments with the user and picture ids; the reply only decides whether
     * commentInfoText is shown, and the count it displays comes from the intent extra.
     */
    private void loadUserComments()
    {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("action",            "getUserPictureComments");
        parameters.put("user_id",           userSession.getUserId());
        parameters.put("picture_id",        pictureId);

        // The parameter map becomes the JSON body, which is posted to the URL held in the
        // server_url string resource.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url), new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                // A reply without a "Response" object is ignored, so the comment link keeps
                // whatever visibility it had.
                if (response.has("Response"))
                {
                    try
                    {
                        JSONObject json = response.getJSONObject("Response");
                        String message = json.getString("message");

                        // Only this exact message shows the link; any other message hides it.
                        if (message.equals("User comments found!"))
                        {
                            // If there are any comments, set visibility to visible
                            commentInfoText.setVisibility(View.VISIBLE);

                            // If there is only one comment set the text accordingly
                            SpannableString content;
                            // A count of "1" gives "View 1 comment", and "5" gives "View all 5
                            // comments".
                            if (commentCount.equals("1"))
                            {
                                content = new SpannableString("View " + commentCount + " comment");
                            }
                            else
                            {
                                content = new SpannableString("View all " + commentCount + " comments");
                            }
                            // The underline spans the whole text, so the entire label looks like a
                            // link.
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            commentInfoText.setText(content);
                        }
                        else
                        {
                            // If there are no comments, set visibility to gone
                            commentInfoText.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A malformed Response is only logged, and the comment link stays
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network and server errors are only logged; the user sees nothing.
                error.printStackTrace();
            }
        });

        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();

        int socketTimeout = 12500;
        // A 12 500 ms timeout with zero retries and no backoff means Volley makes exactly one
        // attempt.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        request.setRetryPolicy(policy);
        queue.add(request);
    }


    /**
     * This method is called to show a popup menu when something is clicked
     */
    private void showPopupMenu(View view)
    {
        // A new DeleteMenuListener handles each popup's clicks and reads pictureId when an item is
        // chosen.
        PopupMenu popup = new PopupMenu(UserImageViewerActivity.this, view);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.feed_pop_up_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new DeleteMenuListener());
        popup.show();
    }


    // Pop up menu listener
    private class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            // Only the delete item sends a request; any other item does nothing, yet the method
            // still returns true, so the click counts as handled.
            if (menuItem.getItemId() == R.id.delete)
            {
                analytics.trackEvent("Profile_Image_Delete_Button", "Button_Tapped");

                // If delete was pressed
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("action", "deleteUserPicture");
                parameters.put("user_id", userSession.getUserId());
                parameters.put("picture_id", pictureId);

                Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url), new JSONObject(parameters), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response.has("Response"))
                        {
                            try
                            {
                                JSONObject json = response.getJSONObject("Response");
                                String message = json.getString("message");

                                // The screen closes only on this exact message; any other message
                                // keeps it open with an error toast.
                                if (message.equals("User picture deleted successfully."))
                                {
                                    // Show a toast and close this screen

                                    Toast.makeText(UserImageViewerActivity.this, "Picture deleted", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(UserImageViewerActivity.this, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network failure here is only logged, so the user gets no toast and the
                        // screen stays open.
                        error.printStackTrace();
                    }
                });


                RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();

                int socketTimeout = 12500;
                // Same single-attempt policy as loadUserComments: a 12 500 ms timeout and no
                // retries.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
                request.setRetryPolicy(policy);
                queue.add(request);
            }

            return true;
        }
    }


    /**
     * This method is called after the activity is created to bind variables with views in the layout
     */
    private void bindViews()
    {
        // Getting views from the layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run first, or getSupportActionBar below returns null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.photo));

        // View.setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));

        profilePicture = (CircleImageView) findViewById(R.id.profile_picture);
        profileName = (TextView) findViewById(R.id.profile_name);
        menuButton = (ImageButton) findViewById(R.id.menu_button);
        userPictureView = (ImageView) findViewById(R.id.user_picture_view);
        commentImage = (ImageView) findViewById(R.id.comment_image);
        imageLoadingBar = (ProgressBar) findViewById(R.id.image_loading_bar);
        likeInfoText = (TextView) findViewById(R.id.like_info_text);
        commentInfoText = (TextView) findViewById(R.id.comment_info_text);
        pictureTimeText = (TextView) findViewById(R.id.picture_time_text);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The toolbar's up arrow behaves like the back button; the method returns false for
            // every item, including this one.
            super.onBackPressed();
        }
        return false;
    }

}
