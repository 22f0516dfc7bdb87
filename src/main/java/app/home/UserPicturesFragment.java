/*
 * Lists the signed-in user's pictures in a three-column grid. It posts an action and the session's
 * user id to the server URL through the application's shared Volley queue. On success it parses
 * the "Pictures" array into PictureModel objects and installs a new adapter over the shared list.
 * A fetch starts on view creation, on each resume and on each swipe-to-refresh, and only when a
 * connected network is found. The response handlers hide the progress bar and stop the spinner.
 * initViews runs in onCreateView, so the views are bound before onViewCreated or onResume use
 * them.
 */
package app.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanelio.selfieexpert.activity.UserProfileActivity;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.feed.UserPicturesAdapter;
import app.prefs.UserSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPicturesFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView pictureGrid;
    private ProgressBar loadingBar;
    /**
     * Only the swipe listener sets this. The success or error handler then stops the refresh
     * spinner once and clears the flag.
     */
    private boolean refreshing = false;
    /**
     * One list is shared with each adapter built in loadPictures. onResume and a found-pictures
     * response clear it before it is refilled.
     */
    private ArrayList<PictureModel> pictures = new ArrayList<>();
    private UserPicturesAdapter adapter;
    private UserSession userSession;
    /**
     * Holds the thumbnail URL of the last picture parsed in the latest found-pictures response,
     * and stays null until then.
     */
    private String lastThumbUrl;

    @Override
    public void onResume() {
        super.onResume();

        // Each resume empties the grid and asks the server again, so coming back to this screen
        // reloads the pictures.
        if (isNetworkAvailable()) {

            pictures.clear();
            // The adapter is null until the first response reaches loadPictures.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingBar.setVisibility(View.VISIBLE);
            fetchUserPictures();

        } else {
            Toast.makeText(getContext(), "No internet connected", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the offline branch below or the request's handlers hide this bar again.
        loadingBar.setVisibility(View.VISIBLE);
        if(isNetworkAvailable()) {
            fetchUserPictures();
        } else {
            Toast.makeText(getContext(), "No Network Connected", Toast.LENGTH_SHORT).show();
            loadingBar.setVisibility(View.GONE);
        }


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshing = true;
                if(isNetworkAvailable()){
                    fetchUserPictures();
                } else {
                    Toast.makeText(getContext(), "No Network Connected", Toast.LENGTH_SHORT).show();
                    // No response will arrive to stop the spinner, so it is stopped here. The
                    // refreshing flag stays true until the next response or error.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is created here because fetchUserPictures reads the user id from it, and its
        // first call comes later, from onViewCreated.
        userSession = new UserSession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grid_feed, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {

        refreshLayout = v.findViewById(R.id.refresh_layout);
        pictureGrid = v.findViewById(R.id.grid_pictures_view);
        loadingBar = v.findViewById(R.id.grid_loading_bar);

    }

    /**
     * Sends a body such as {"action":"getUserPictures","user_id":"42"}. The listeners run on the
     * main thread, where they can touch the views directly.
     */
    private void fetchUserPictures() {

        HashMap<String, String> data = new HashMap<>();
        data.put("action", "getUserPictures");
        data.put("user_id", userSession.getUserId());

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url), new JSONObject(data),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The bar is hidden for both the first load and later loads, while the
                        // spinner is stopped only when a swipe set the flag.
                        loadingBar.setVisibility(View.GONE);
                        if (refreshing) {
                            refreshLayout.setRefreshing(false);
                            refreshing = false;
                        }
                        loadPictures(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
                Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
            }

        });

        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
        // Timeout 12500 ms, zero retries and backoff multiplier 0. A slow or failed request
        // therefore reaches the error handler after one attempt of at most 12.5 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
        queue.add(jsonRequest);

    }

    /**
     * The list is filled only when Response.message equals the exact found text. Any other message
     * asks the host UserProfileActivity to show its empty state. A missing "Response" key leaves
     * the list unchanged. In every case a new adapter and layout manager are installed, so the
     * grid is rebuilt even when nothing was parsed.
     */
    private void loadPictures(JSONObject response) {

        Log.e("ImagesResponse", response.toString());
        if (response.has("Response")) {

            try {

                if (response.getJSONObject("Response").getString("message").equals("User pictures found!")) {

                    // getJSONArray throws if "Pictures" is missing, and the catch below then skips
                    // the rest of the parsing.
                    JSONArray jsonArray = response.getJSONArray("Pictures");
                    pictures.clear();

                    // getString throws on any missing field. A failure at item 3 of 5 keeps items
                    // 0 to 2 in the cleared list.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject pictureObj = jsonArray.getJSONObject(i);
                        String pictureId = pictureObj.getString("picture_id");
                        String pictureUrl = pictureObj.getString("picture_url");
                        String thumbUrl = pictureObj.getString("picture_thumb_url");
                        String likedCount = pictureObj.getString("liked_counter");
                        String commentCount = pictureObj.getString("no_of_comments");
                        String pictureDate = pictureObj.getString("date_time_posted");

                        lastThumbUrl = thumbUrl;

                        PictureModel pictureModel = new PictureModel();
                        pictureModel.setPictureId(pictureId);
                        pictureModel.setPictureUrl(pictureUrl);
                        pictureModel.setPictureThumbUrl(lastThumbUrl);
                        pictureModel.setLikedCounter(likedCount);
                        pictureModel.setNoOfComments(commentCount);
                        pictureModel.setDateTimePosted(pictureDate);

                        pictures.add(pictureModel);

                    }

                }
                else {
                    ((UserProfileActivity)getActivity()).showNoPictures(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        adapter = new UserPicturesAdapter(getContext(), pictures);
        // Three columns: a list of 7 pictures fills two full rows and one cell of a third.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        pictureGrid.setLayoutManager(layoutManager);
        pictureGrid.setAdapter(adapter);

    }


    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no default network exists, so that check runs first.
        // The result is true only when the network reports both connected and available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();

    }


}
