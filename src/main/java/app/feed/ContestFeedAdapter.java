/*
 * Binds contest pictures from a list of PictureModel entries into RecyclerView rows, and sends
 * like, unlike and report actions to the server as JSON POST requests through the application-wide
 * Volley queue. onBindViewHolder fills each row from feedItems and chooses the avatar source by
 * account type. It also attaches listeners that capture the bound holder and position. The like
 * listeners change the model first and redraw with notifyDataSetChanged, then post to the server,
 * and undo the change if the first request fails at the network level. Every server call is gated
 * by isNetworkAvailable and makes a single attempt with a 12.5 second timeout.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.CommentsActivity;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestFeedAdapter extends RecyclerView.Adapter<ContestFeedAdapter.FeedViewHolder> {

    /**
     * Used to inflate rows, load images, read the server URL string, show toasts and start
     * CommentsActivity, including from the listener classes below.
     */
    Context context;
    /**
     * Stored as the caller's own list reference, not a copy, so the counter and status changes
     * made by like and unlike taps are visible to the caller too.
     */
    ArrayList<PictureModel> feedItems;
    /**
     * Assigned only in loadProfilePicture; the other requests fetch the application queue into a
     * local instead.
     */
    RequestQueue requestQueue;
    /**
     * Overwritten on every bind that shows the comment link, then set on that row, so it only ever
     * holds the latest row's caption.
     */
    SpannableString caption;
    /**
     * Supplies the current user's id sent with like and unlike requests.
     */
    UserSession prefs;
    /**
     * Records a named event for like, comment and report taps before the action itself runs, so
     * taps are counted even when offline.
     */
    AnalyticsTracker tracker;


    /**
     * Keeps the list as given and builds the session and tracker from the same context.
     */
    public ContestFeedAdapter(Context context, ArrayList<PictureModel> feedItems)
    {

        this.context = context;
        this.feedItems = feedItems;
        prefs = new UserSession(context);
        tracker = new AnalyticsTracker(context);
    }


    /**
     * Caches the views of one contest_single_feed_item row so binding does not search the layout
     * again.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder
    {


        /**
         * Liked-counter string copied from the model at each bind; the like and unlike taps derive
         * the new counter from this copy, so a bound value of "7" becomes "8" on like or "6" on
         * unlike.
         */
        private String likeCount;
        private ImageButton menuButton;
        private CircleImageView profilePicture;
        private TextView profileName;
        private ImageView pictureView;
        private ImageView likeButton;
        private ImageView commentImage;
        private TextView likeInfoText;
        private TextView commentInfoText;
        private TextView pictureTimeText;

        public FeedViewHolder(View view)
        {
            super(view);

            menuButton = (ImageButton) view.findViewById(R.id.menu_button);
            profilePicture = (CircleImageView) view.findViewById(R.id.profile_picture);
            profileName = (TextView) view.findViewById(R.id.profile_name);
            pictureView = (ImageView) view.findViewById(R.id.user_picture_view);
            likeButton = (ImageView) view.findViewById(R.id.like_button);
            commentImage = (ImageView) view.findViewById(R.id.comment_image);
            likeInfoText = (TextView) view.findViewById(R.id.like_info_text);
            commentInfoText = (TextView) view.findViewById(R.id.comment_info_text);
            pictureTimeText = (TextView) view.findViewById(R.id.picture_time_text);

        }
    }

    /**
     * Anchors the report menu to the tapped view and hands the row position to ReportMenuListener,
     * so the report targets the item bound when the menu button was pressed.
     */
    private void showPopupMenu(View view, int i)
    {


        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.contest_pop_up_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new ReportMenuListener(i));
        popupMenu.show();
    }

    /**
     * Handles menu clicks for one fixed row position and returns true for every item, so the click
     * is always consumed.
     */
    public class ReportMenuListener implements PopupMenu.OnMenuItemClickListener
    {
        int position;

        public ReportMenuListener(int position)
        {

            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.report:

                    // Tracking happens before the network check, so offline report taps are still
                    // recorded.
                    tracker.trackEvent("Contest_Selfie_Report_Button", "Button_Tapped");

                    if(isNetworkAvailable())
                    {

                        // All endpoints share one server URL; the "action" field in the JSON body
                        // selects the operation.
                        String url = context.getString(R.string.server_url);

                        HashMap<String,String> params = new HashMap<>();
                        params.put("action","updatePictureReportCount");
                        params.put("picture_id",feedItems.get(position).getPictureId());
                        // The new count is computed on the device, so a stored "3" is posted as
                        // "4"; Integer.parseInt throws NumberFormatException if the model holds
                        // anything but a plain integer.
                        params.put("inappropriate_count",String.valueOf(Integer.parseInt(feedItems.get(position).getInappropriateCount()) + 1));

                        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // A reply without a Response object is ignored without any toast;
                                // only an exact match on the success message counts as reported.
                                if(response.has("Response"))
                                {
                                    try
                                    {
                                        JSONObject reportObject = response.getJSONObject("Response");
                                        String message = reportObject.getString("message");

                                        if(message.equals("Picture inappropriate count updated successfully."))
                                        {
                                            Toast.makeText(context,"Image reported",Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {

                                            Toast.makeText(context,"There was an error while performing your request",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        // Malformed JSON is only logged, so the user sees no
                                        // feedback in that case.
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Network or HTTP failures of the report are only logged, with no
                                // toast.
                                error.printStackTrace();

                            }
                        });

                        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                        // DefaultRetryPolicy(12500, 0, 0.0F) allows one attempt with a 12.5 second
                        // timeout and no backoff, so the POST is never resent after a timeout.
                        jor.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
                        queue.add(jor);


                    }
                    else
                    {
                        Toast.makeText(context, "No internet connected", Toast.LENGTH_SHORT).show();
                    }

                    return true;

                default:
                    // Unknown menu items are consumed and do nothing.
                    return true;
            }
        }
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attachToRoot false keeps the XML layout params while letting
        // RecyclerView attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.contest_single_feed_item, parent, false);
        return new FeedViewHolder(view);
    }




    /**
     * Returns true only when an active network exists and is both connected and available; a null
     * NetworkInfo, as when nothing is connected, gives false. getActiveNetworkInfo needs the
     * ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable()
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable()) ? false : true;
    }

    @Override
    public int getItemCount()
    {
        // Reads the live list size, so the caller must notify the adapter after adding or removing
        // entries in feedItems.
        return feedItems.size();
    }

    /**
     * Fills one row from feedItems and attaches the like, comment and menu listeners; each
     * listener uses the position and holder captured here, not values read at click time.
     */
    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final int position) {
        // Drops the literal "UTC" marker; the rest is what getTimeAgo receives.
        String dateTime = feedItems.get(position).getDateTimePosted().replace("UTC", "");
        // Keeps only the letters left in the timestamp, joined and prefixed by a space; a value
        // ending in "10:30 pm" yields " pm", shown upper-cased as " PM" after the relative time.
        String dateTimeString = " " + dateTime.replaceAll("[^A-Za-z]+", "");

        holder.likeCount = feedItems.get(position).getLikedCounter();

        // Account type "0" loads the avatar straight from a Graph API picture URL built from the
        // social id, and "1" goes through the asynchronous lookup in loadProfilePicture; any other
        // value leaves whatever avatar the recycled row last showed.
        if(feedItems.get(position).getAccountType().equals("0"))
        {
            RequestCreator imageRequest = Picasso.with(context).load("https://graph.facebook.com/" + feedItems.get(position).getSocialId() + "/picture");
            // noFade turns off Picasso's fade-in animation for the avatar.
            imageRequest.noFade();
            imageRequest.into(holder.profilePicture);

        }
        else if(feedItems.get(position).getAccountType().equals("1"))
        {
            loadProfilePicture(feedItems.get(position).getSocialId(),holder);
        }
        holder.profileName.setText(feedItems.get(position).getUserName());
        // Picasso cancels any earlier request still targeting this ImageView, so a recycled row
        // ends up with this picture rather than a late-arriving older one.
        Picasso.with(context).load(feedItems.get(position).getPictureUrl()).into(holder.pictureView);
        // The counter string is shown as stored, e.g. "12" gives "Liked by 12 people".
        holder.likeInfoText.setText("Liked by " + feedItems.get(position).getLikedCounter() + " people");

        holder.pictureTimeText.setText(GlobalApplication.getInstance().getTimeAgo(context, dateTime) + dateTimeString.toUpperCase());

        // Status "0" shows the empty icon and "1" the filled one; any other value keeps the icon
        // from the row's previous bind.
        if (feedItems.get(position).getLikeStatus().equals("0")) {

            holder.likeButton.setImageResource(R.drawable.ic_not_liked);

        }
        else if(feedItems.get(position).getLikeStatus().equals("1"))
        {

            holder.likeButton.setImageResource(R.drawable.ic_like);

        }


        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                tracker.trackEvent("Contest_Selfie_Like_Button", "Button_Tapped");

                // When offline, the tap only shows a toast and leaves the model and icon
                // untouched.
                if (isNetworkAvailable()) {

                    // Blocks repeat taps while the first request is pending; that request's
                    // success and error callbacks both enable the button again.
                    holder.likeButton.setEnabled(false);

                    //User has clicked like button
                    if (feedItems.get(position).getLikeStatus().equals("0")) {

                        final String url = context.getString(R.string.server_url);
                        // The icon, counter and status change before the server answers;
                        // notifyDataSetChanged then rebinds every row, so a likeCount of "7" shows
                        // "Liked by 8 people" at once.
                        holder.likeButton.setImageResource(R.drawable.ic_like);

                        feedItems.get(position).setLikedCounter(String.valueOf(Integer.parseInt(holder.likeCount) + 1));

                        feedItems.get(position).setLikeStatus("1");

                        notifyDataSetChanged();

                        // First request: record that the current user likes this picture.
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("action", "addUserPictureLike");
                        params.put("picture_id", feedItems.get(position).getPictureId());
                        params.put("user_id", prefs.getUserId());

                        // Two requests run in sequence: the second,
                        // updateUserPictureLikesCounters, is sent only when the first returns its
                        // exact success message, and it carries the picture owner's id rather than
                        // the current user's.
                        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                holder.likeButton.setEnabled(true);

                                if(response.has("Response"))
                                {
                                    try {
                                        JSONObject jsonResponse = response.getJSONObject("Response");
                                        final String message = jsonResponse.getString("message");
                                        final String likedCounter = jsonResponse.getString("liked_counter");

                                        if (message.equals("User picture like information added successfully.")) {

                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("action", "updateUserPictureLikesCounters");
                                            params.put("picture_id", feedItems.get(position).getPictureId());
                                            params.put("user_id", feedItems.get(position).getOwnerId());
                                            // Built from the counter returned by the server, not
                                            // the local one: a returned "12" is posted as "13". A
                                            // missing liked_counter key throws JSONException and
                                            // lands in the catch below.
                                            params.put("liked_counter", String.valueOf(Integer.parseInt(likedCounter) + 1));

                                            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    if (response.has("Response")) {

                                                        try {
                                                            JSONObject jobject = response.getJSONObject("Response");
                                                            String message = jobject.getString("message");

                                                            // Success of the counter update is silent; a
                                                            // different message only shows a toast and leaves
                                                            // the local like in place.
                                                            if (!message.equals("User picture found and updated successfully.")) {
                                                                Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                    holder.likeButton.setEnabled(true);
                                                    error.printStackTrace();

                                                }
                                            });

                                            RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                                            jor.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
                                            queue.add(jor);

                                        } else {

                                            // An unexpected message from the first request shows a
                                            // toast but keeps the like shown locally.
                                            Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        // A parse failure also keeps the local like and only
                                        // informs the user.
                                        e.printStackTrace();
                                        Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                        }, new Response.ErrorListener(

                        ) {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                error.printStackTrace();
                                // The like was not recorded: undo what the tap showed
                                holder.likeButton.setEnabled(true);
                                // Undoes the increment from the current model value, so "8" goes
                                // back to "7".
                                feedItems.get(position).setLikedCounter(String.valueOf(Integer.parseInt(feedItems.get(position).getLikedCounter()) - 1));
                                feedItems.get(position).setLikeStatus("0");
                                notifyDataSetChanged();
                                Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();

                            }
                        });


                        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                        jor.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
                        queue.add(jor);


                    } else if (feedItems.get(position).getLikeStatus().equals("1")) {

                        //Unlike a picture
                        holder.likeButton.setImageResource(R.drawable.ic_not_liked);

                        // Mirrors the like path: a likeCount of "7" is shown as "Liked by 6
                        // people" right away.
                        feedItems.get(position).setLikedCounter(String.valueOf(Integer.parseInt(holder.likeCount) - 1));

                        feedItems.get(position).setLikeStatus("0");

                        notifyDataSetChanged();

                        final String url = context.getString(R.string.server_url);
                        final HashMap<String, String> params = new HashMap<>();
                        // Unlike updates the existing like record with like_status "0" rather than
                        // using a separate removal action.
                        params.put("action", "updateUserPictureLike");
                        params.put("picture_id", feedItems.get(position).getPictureId());
                        params.put("user_id", prefs.getUserId());
                        params.put("like_status", "0");


                        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                holder.likeButton.setEnabled(true);
                                // Logs the whole reply at error level under the LikeResponse tag.
                                Log.e("LikeResponse", response.toString());
                                if(response.has("Response"))
                                {
                                    try {
                                        JSONObject jsonResponse = response.getJSONObject("Response");
                                        final String message = jsonResponse.getString("message");
                                        // This reply is read under the key "like_counter"; if it
                                        // is absent, getString throws JSONException and the catch
                                        // below only logs it, with no toast.
                                        final String likeCounter = jsonResponse.getString("like_counter");

                                        if (message.equals("User picture like information updated successfully.")) {


                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("action", "updateUserPictureLikesCounters");
                                            params.put("picture_id", feedItems.get(position).getPictureId());
                                            params.put("user_id", feedItems.get(position).getOwnerId());
                                            // The server's counter minus one is posted, e.g. "12"
                                            // becomes "11".
                                            params.put("liked_counter", String.valueOf(Integer.parseInt(likeCounter) - 1));

                                            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    if(response.has("Response"))
                                                    {

                                                        try
                                                        {
                                                            JSONObject jobject = response.getJSONObject("Response");
                                                            String message = jobject.getString("message");

                                                            if(!message.equals("User picture found and updated successfully."))
                                                            {
                                                                Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                                            }


                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            e.printStackTrace();
                                                        }

                                                    }



                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                    // The button was already enabled by the first
                                                    // request's callback, so a failure here is only
                                                    // logged and the local unlike stays.
                                                    error.printStackTrace();

                                                }
                                            });



                                            RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                                            jor.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
                                            queue.add(jor);

                                        } else {
                                            Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }



                            }

                        }, new Response.ErrorListener(

                        ) {

                            @Override
                            public void onErrorResponse(VolleyError error)
                            {

                                error.printStackTrace();
                                // The unlike was not recorded: undo what the tap showed
                                holder.likeButton.setEnabled(true);
                                // Undoes the decrement from the current model value, so "6" goes
                                // back to "7".
                                feedItems.get(position).setLikedCounter(String.valueOf(Integer.parseInt(feedItems.get(position).getLikedCounter()) + 1));
                                feedItems.get(position).setLikeStatus("1");
                                notifyDataSetChanged();
                                Toast.makeText(context, "Something went wrong while processing your request", Toast.LENGTH_SHORT).show();

                            }
                        });

                        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                        jor.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));

                        queue.add(jor);

                    }

                } else {
                    Toast.makeText(context, "No internet connected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // "0" hides the link, "1" gives the singular "View 1 comment", and any other string, e.g.
        // "5", gives "View all 5 comments"; the counts are compared as strings.
        if(feedItems.get(position).getNoOfComments().equals("0"))
        {

            holder.commentInfoText.setVisibility(View.GONE);
        }
        else if(feedItems.get(position).getNoOfComments().equals("1"))
        {

            holder.commentInfoText.setVisibility(View.VISIBLE);
            caption = new SpannableString("View " + feedItems.get(position).getNoOfComments() + " comment");
            // The underline covers the whole caption; flags 0 is the default span behaviour.
            caption.setSpan(new UnderlineSpan(), 0, caption.length(), 0);
            holder.commentInfoText.setText(caption);

        }
        else
        {
            holder.commentInfoText.setVisibility(View.VISIBLE);
            caption = new SpannableString("View all " + feedItems.get(position).getNoOfComments() + " comments");
            caption.setSpan(new UnderlineSpan(), 0, caption.length(), 0);
            holder.commentInfoText.setText(caption);
        }

        // The comment icon and the comment link open CommentsActivity with the same picture and
        // owner extras and log the same event.
        holder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tracker.trackEvent("Contest_Selfie_Comment_Button", "Button_Tapped");

                Intent commentIntent = new Intent(context, CommentsActivity.class);
                commentIntent.putExtra("picture_id", feedItems.get(position).getPictureId());
                commentIntent.putExtra("picture_owner_id",feedItems.get(position).getOwnerId());
                context.startActivity(commentIntent);
            }
        });

        holder.commentInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tracker.trackEvent("Contest_Selfie_Comment_Button", "Button_Tapped");

                Intent commentIntent = new Intent(context, CommentsActivity.class);
                commentIntent.putExtra("picture_id", feedItems.get(position).getPictureId());
                commentIntent.putExtra("picture_owner_id",feedItems.get(position).getOwnerId());
                context.startActivity(commentIntent);
            }
        });


        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Passes the position captured at bind time, so the report applies to that entry
                // of feedItems.
                showPopupMenu(holder.menuButton,position);
            }
        });

    }


    /**
     * Looks up a thumbnail URL for the social id in a public JSON profile feed and loads it into
     * the row's avatar; when offline nothing is requested and the avatar stays as it was.
     */
    private void loadProfilePicture(String userID, final FeedViewHolder viewHolder)
    {
        // Captured before the request so both callbacks can detect that the holder has since been
        // bound to another position.
        final int position = viewHolder.getAdapterPosition();

        if(isNetworkAvailable())
        {


            // alt=json asks the feed for a JSON reply so JsonObjectRequest can parse it.
            String url = "http://picasaweb.google.com/data/entry/api/user/" +  userID + "?alt=json";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // The row was recycled for another picture before the reply came
                    if(viewHolder.getAdapterPosition() != position)
                    {
                        return;
                    }

                    // The avatar changes only when entry.gphoto$thumbnail.$t exists; a missing
                    // thumbnail or $t key leaves the old image, while a missing entry or a JSON
                    // error shows the placeholder.
                    if(response.has("entry"))
                    {

                        try
                        {
                            JSONObject entryObject = response.getJSONObject("entry");
                            if(entryObject.has("gphoto$thumbnail"))
                            {
                                JSONObject thumbNailObject = entryObject.getJSONObject("gphoto$thumbnail");
                                if(thumbNailObject.has("$t"))
                                {

                                    String thumbnailUrl = thumbNailObject.getString("$t");

                                    RequestCreator imageRequest = Picasso.with(context).load(thumbnailUrl);
                                    imageRequest.noFade();
                                    imageRequest.into(viewHolder.profilePicture);

                                }

                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            viewHolder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                        }
                    }
                    else
                    {
                        viewHolder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                    }

                }


            }, new Response.ErrorListener()

            {

                @Override
                public void onErrorResponse(VolleyError error)
                {

                    error.printStackTrace();
                    // Checked after logging, so errors for recycled rows are still recorded but do
                    // not overwrite the new row's avatar.
                    if(viewHolder.getAdapterPosition() != position)
                    {
                        return;
                    }
                    viewHolder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                }
            });

            // Reuses the single application queue, so these lookups share its threads and cache
            // with the like and report requests.
            requestQueue = GlobalApplication.getInstance().getRequestQueue();
            request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
            requestQueue.add(request);

        }

    }

}
