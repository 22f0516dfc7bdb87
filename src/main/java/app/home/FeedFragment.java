/*
 * Shows the signed-in user's pictures as a vertical list loaded from the server. A fetch starts
 * when a pager makes the page visible or when the user swipes to refresh. fetchPictures posts the
 * user id, and its callback passes the JSON reply to handlePicturesResponse on the main thread.
 * That method refills the shared pictures list and installs a fresh adapter over it. The
 * refreshing flag records whether the current request came from a swipe, so only that path stops
 * the refresh spinner; the loading bar is hidden on every reply or error.
 */
package app.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.FeedAdapter;
import app.prefs.UserSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment{
    /**
     * Reused across loads and cleared only when a successful reply arrives, so a failed or
     * unrecognised reply leaves the previous pictures in place for the next adapter.
     */
    private ArrayList<PictureModel> pictures = new ArrayList<>();
    private RecyclerView picturesList;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private FeedAdapter adapter;
    private UserSession sessionManager;
    /**
     * Holds the URL of the last picture parsed, because each loop iteration overwrites it before
     * copying it into the model.
     */
    private String pictureUrl;
    /**
     * Set only by the swipe listener and reset by either callback, so a fetch started from
     * setUserVisibleHint never touches the swipe spinner.
     */
    private boolean refreshing = false;


    /**
     * The message is read from the "Response" object, but the "Pictures" array is read from the
     * top level of the reply. The message must equal the success text exactly; any other text
     * shows a toast and keeps the old list.
     */
    private void handlePicturesResponse(JSONObject response){
        if (response.has("Response")) {
            try {
                JSONObject jsonResponse = response.getJSONObject("Response");
                final String responseMessage = jsonResponse.getString("message");
                if (responseMessage.equals("User pictures found!")) {
                    JSONArray picturesArray = response.getJSONArray("Pictures");
                    // Cleared before parsing, so if a JSONException is thrown partway through, the
                    // list holds only the items read before the bad one.
                    pictures.clear();
                    for (int index = 0; index < picturesArray.length(); index++) {
                        final JSONObject pictureObject = picturesArray.getJSONObject(index);
                        final String picId = pictureObject.getString("picture_id");
                        final String picUrl = pictureObject.getString("picture_url");
                        final String likeCounter = pictureObject.getString("liked_counter");
                        final String noOfComments = pictureObject.getString("no_of_comments");
                        final String dateTimePosted = pictureObject.getString("date_time_posted");
                        pictureUrl = picUrl;
                        PictureModel model = new PictureModel();
                        model.setPictureId(picId);
                        model.setPictureUrl(pictureUrl);
                        model.setLikedCounter(likeCounter);
                        model.setNoOfComments(noOfComments);
                        model.setDateTimePosted(dateTimePosted);
                        pictures.add(model);
                    }
                } else {
                    Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // Runs even when the reply lacked "Response" or failed to parse, so the list is always
        // rebound to whatever pictures currently holds, possibly nothing. A new adapter and layout
        // manager replace the old ones on every reply.
        adapter = new FeedAdapter(getContext(),pictures);
        layoutManager = new LinearLayoutManager(getContext());
        picturesList.setLayoutManager(layoutManager);
        picturesList.setHasFixedSize(true);
        picturesList.setAdapter(adapter);
    }

    private void bindViews(View view){
        swipeRefresh = view.findViewById(R.id.refresh_layout);
        picturesList = view.findViewById(R.id.list_pictures_view);
        loadingBar = view.findViewById(R.id.list_loading_bar);
    }

    private void fetchPictures(){
        final String url = getString(R.string.server_url);
        Map<String,String> params = new HashMap<>();
        params.put("action","getUserPictures");
        // The session is built in onCreate, so this fetch relies on onCreate having run first.
        params.put("user_id",sessionManager.getUserId());
        JsonObjectRequest pictureRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (refreshing) {
                            refreshing = false;
                            swipeRefresh.setRefreshing(false);
                        }
                        loadingBar.setVisibility(View.GONE);
                        handlePicturesResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshing) {
                    refreshing = false;
                    swipeRefresh.setRefreshing(false);
                }
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
        // Volley's DefaultRetryPolicy takes an initial timeout in milliseconds, a retry count and
        // a backoff multiplier. These values give one attempt with a 12.5 second timeout and no
        // retry.
        pictureRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
        requestQueue.add(pictureRequest);
    }

    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_list_feed,container,false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this fetch as swipe-driven so the callback stops the spinner. The loading
                // bar stays hidden for swipes because only setUserVisibleHint makes it visible.
                refreshing = true;
                fetchPictures();
            }
        });
        // The pager may have shown this page before its view was made
        if (getUserVisibleHint()) {
            // Calling the method again now that getView is non-null runs the network check and
            // first fetch that were skipped earlier.
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new UserSession(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView check stops a fetch before onCreateView has bound the views. Without a
        // network no request is sent and the current list is left untouched.
        if(isVisibleToUser && getView() != null) {
            if (isNetworkAvailable()) {
                loadingBar.setVisibility(View.VISIBLE);
                fetchPictures();
            }else{
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "no internet connected", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
