/*
 * Shows a dialog listing the sticker images of one category in a five-column grid. onCreate reads
 * the category name from the arguments and the service URL from resources. onViewCreated binds the
 * views and calls fetchStickers, which asks the server for every category at once.
 * handleCategoriesResponse then fills only the array that matches the chosen category and builds a
 * StickerAdapter over it, passing this dialog along.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.StickerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersFragment extends DialogFragment {
    /**
     * category must exactly match one of the seven names tested in handleCategoriesResponse, such
     * as "Hats & Heads"; any other value leaves adapter unbuilt.
     */
    private String category, webserviceUrl;
    private RecyclerView stickersView;
    private ProgressBar loadBar;
    /**
     * There is one array per category, each sized from the reply, but only the chosen category's
     * array receives strings; the others keep null in every slot.
     */
    private String[] mouths, faces, glasses, moustaches, hairs, hats, others;
    /**
     * Public, and replaced on each handled reply whose category name matches; it stays null if no
     * name ever matches.
     */
    public StickerAdapter adapter;

    /**
     * All seven keys must be present. A missing one throws JSONException before any array is
     * allocated, so on a first load the adapter below is built over a null array.
     */
    private void handleCategoriesResponse(JSONObject response){
        if(response.has("Categories")){
            try{
                JSONObject categories = response.getJSONObject("Categories");
                JSONArray mouthsJSONArray = categories.getJSONArray("mouths");
                JSONArray facesJSONArray = categories.getJSONArray("faces");
                JSONArray glassesJSONArray = categories.getJSONArray("glasses");
                // The reply key is spelled "mustaches", while the matching category name is
                // "Moustaches".
                JSONArray moustachesJSONArray = categories.getJSONArray("mustaches");
                JSONArray hairsJSONArray = categories.getJSONArray("hairs");
                JSONArray hatsJSONArray = categories.getJSONArray("hats");
                JSONArray othersJSONArray = categories.getJSONArray("others");
                // For example, a reply with 12 mouths gives mouths a length of 12 even when
                // category is "Faces"; all 12 slots then stay null.
                mouths = new String[mouthsJSONArray.length()];
                faces = new String[facesJSONArray.length()];
                glasses = new String[glassesJSONArray.length()];
                moustaches = new String[moustachesJSONArray.length()];
                hairs = new String[hairsJSONArray.length()];
                hats = new String[hatsJSONArray.length()];
                others = new String[othersJSONArray.length()];
                // This chain must list the same names as the adapter chain at the end of the
                // method, so that the array filled here is the one handed to the adapter.
                if(category.equals("Mouths")){
                    for (int i = 0; i < mouthsJSONArray.length(); i++){
                        mouths[i] = mouthsJSONArray.getString(i);
                        if(mouths[i].contains("https")){
                            mouths[i] = mouths[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Faces")){
                    for (int i = 0; i < facesJSONArray.length(); i++){
                        faces[i] = facesJSONArray.getString(i);
                        if(faces[i].contains("https")){
                            faces[i] = faces[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Glasses")){
                    for(int i = 0; i < glassesJSONArray.length(); i++){
                        glasses[i] = glassesJSONArray.getString(i);
                        if(glasses[i].contains("https")){
                            glasses[i] = glasses[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Moustaches")){
                    for(int i = 0; i < moustachesJSONArray.length(); i++){
                        moustaches[i] = moustachesJSONArray.getString(i);
                        if(moustaches[i].contains("https")){
                            moustaches[i] = moustaches[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Hairs")){
                    for(int i = 0; i < hairsJSONArray.length(); i++){
                        hairs[i] = hairsJSONArray.getString(i);
                        if(hairs[i].contains("https")){
                            hairs[i] = hairs[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Hats & Heads")){
                    for(int i = 0; i < hatsJSONArray.length(); i++){
                        hats[i] = hatsJSONArray.getString(i);
                        if(hats[i].contains("https")){
                            hats[i] = hats[i].replace("https","http");
                        }
                    }
                }else if(category.equals("Others")){
                    for(int i = 0; i < othersJSONArray.length(); i++){
                        others[i] = othersJSONArray.getString(i);
                        if(others[i].contains("https")){
                            others[i] = others[i].replace("https","http");
                        }
                    }
                }
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
        // Runs even when the reply had no "Categories" key or failed to parse. If no name matches,
        // adapter keeps its earlier value.
        if(category.equals("Mouths")){
            adapter = new StickerAdapter(getActivity(),mouths, this);
        }else if(category.equals("Faces")){
            adapter = new StickerAdapter(getActivity(),faces, this);
        }else if(category.equals("Glasses")){
            adapter = new StickerAdapter(getActivity(),glasses, this);
        }else if (category.equals("Moustaches")){
            adapter = new StickerAdapter(getActivity(),moustaches, this);
        }else if(category.equals("Hairs")){
            adapter = new StickerAdapter(getActivity(),hairs, this);
        }else if(category.equals("Hats & Heads")){
            adapter = new StickerAdapter(getActivity(),hats, this);
        }else if(category.equals("Others")){
            adapter = new StickerAdapter(getActivity(),others, this);
        }
        // The grid always has five columns. setHasFixedSize tells RecyclerView that changes to the
        // adapter's content won't change its own size.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),5);
        stickersView.setLayoutManager(layoutManager);
        stickersView.setHasFixedSize(true);
        stickersView.setAdapter(adapter);
    }

    private void bindViews(View view){
        stickersView = view.findViewById(R.id.stickers_view);
        loadBar = view.findViewById(R.id.stickers_load_bar);
    }

    private void fetchStickers(){
        // Shown before the request and hidden in both callbacks, so it is visible only while the
        // request is pending.
        loadBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("action","getAllCategories");
        // Sent as PUT with a JSON body that holds only the action name. The reply carries every
        // category, not only the chosen one.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, webserviceUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadBar.setVisibility(View.GONE);
                handleCategoriesResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadBar.setVisibility(View.GONE);
                error.printStackTrace();
                Toast.makeText(getActivity(), "There was an error while getting stickers from server", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
        // Allows a single attempt with a 12.5 second timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.dialog_fragment_stickers,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        bindViews(view);
        // Fetches again on every view creation because nothing caches the last reply.
        fetchStickers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "sticker_category"; this value decides which array the grid
        // shows.
        category = getArguments().getString("sticker_category");
        webserviceUrl = getString(R.string.stickers_webservice_url);
    }
}
