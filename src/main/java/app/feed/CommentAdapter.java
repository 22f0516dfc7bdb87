/*
 * Binds a list of Comment objects to RecyclerView rows that show an avatar, a name, a relative
 * time and the comment text, and lets allowed users delete a comment by long press.
 * onBindViewHolder picks the avatar source from the comment's mode: either a Picasso load of a
 * Facebook Graph picture URL, or an asynchronous Volley lookup in loadProfilePicture. A long press
 * calls showPopupMenu, whose DeleteCommentListener posts a delete request. On the expected server
 * message it removes the comment from the shared list and refreshes the whole adapter. The list
 * given to the constructor is used directly, so the caller sees those removals.
 */
package app.feed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.Comment;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * The caller's list is held by reference, and successful delete responses remove items from
     * it.
     */
    ArrayList<Comment> comments;
    Context context;
    /**
     * When this id equals the session user's id, onBindViewHolder gives every comment in the list
     * the delete menu, not only that user's own comments.
     */
    String userId;
    /**
     * Supplies the signed-in user's id that both ownership checks compare against.
     */
    UserSession session;
    AnalyticsTracker analytics;

    //Constructor
    public CommentAdapter(Context context, String userId, ArrayList<Comment> comments){
        this.context = context;
        this.userId = userId;
        this.comments = comments;
        // Both helpers are built once per adapter from the given context, not once per row.
        this.session = new UserSession(context);
        this.analytics = new AnalyticsTracker(context);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the XML layout params apply; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view  = LayoutInflater.from(context).inflate(R.layout.comment_layout, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {


        //Setting user picture from Facebook
        if(comments.get(position).getMode().equals("0")){
            String url = "https://graph.facebook.com/" + comments.get(position).getUserLoginId() + "/picture?type=large";
            // A failed load is only logged, and no placeholder is set on this path.
            Picasso.with(context).load(url).into(holder.profileImage, new Callback() {
                @Override
                public void onError() {
                    Log.e("Error", "Error");
                }

                @Override
                public void onSuccess() {

                }
            });
        }else if(comments.get(position).getMode().equals("1")){
            // The holder is passed in so the async reply can check whether the row still shows
            // this comment.
            loadProfilePicture(comments.get(position).getUserLoginId(), holder);
        }

        //Setting user name
        holder.profileName.setText(comments.get(position).getName());

        //Setting time ago
        String originalTime = comments.get(position).getCommentDateTime().replace("UTC", "");
        // The literal "UTC" is stripped first, and zone keeps only the letters left after that,
        // with a leading space. For example, "10:20:00 PST" gives zone " PST", while "12:00 UTC"
        // gives originalTime "12:00 " and zone " ".
        String zone = " " + originalTime.replaceAll("[^A-Za-z]+", "");
        // The relative time is computed from the string with "UTC" removed, and the uppercased
        // zone letters are appended to it.
        holder.commentTime.setText(GlobalApplication.getInstance().getTimeAgo(context, originalTime) + zone.toUpperCase());

        //Setting comment text
        holder.commentText.setText(comments.get(position).getComment());

        //Long press opens the delete menu for the comment owner or for the user given to this adapter
        if(comments.get(position).getUserId().equals(session.getUserId())){
            // Both branches install the same listener. Position is captured at bind time, so the
            // menu acts on the index this row had when it was last bound. Returning false leaves
            // the long press unconsumed.
            holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(position, holder.commentLayout);
                    return false;
                }
            });
        }else if(userId.equals(session.getUserId())){
            holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(position, holder.commentLayout);
                    return false;
                }
            });
        }else {
            // Clearing is needed because holders are reused; without it, a row could keep a
            // listener installed for an earlier comment.
            holder.commentLayout.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the live list, so a deletion shrinks it once notifyDataSetChanged runs.
        return comments.size();
    }


    /**
     * Looks up the row's child views once per holder so binding does not repeat findViewById. The
     * casts assume comment_layout defines these ids with these view types.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout commentLayout;
        private CircleImageView profileImage;
        private TextView profileName;
        private TextView commentTime;
        private TextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.comment_layout);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_picture);
            profileName = (TextView) itemView.findViewById(R.id.profile_name);
            commentTime = (TextView) itemView.findViewById(R.id.comment_time);
            commentText = (TextView) itemView.findViewById(R.id.comment);
        }
    }

    //Setting Popup Menu
    private void showPopupMenu(int position, View view){
        // The menu is anchored to the long-pressed row, and every call builds a fresh menu and
        // listener bound to that position.
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new DeleteCommentListener(position));
        popupMenu.show();
    }

    //Setting onMenuItemClickListener for PopupMenu
    public class DeleteCommentListener implements PopupMenu.OnMenuItemClickListener{
        int position;

        //Constructor
        public DeleteCommentListener(int postion){
            this.position = postion;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only the delete item does any work; any other item still returns true, marking the
            // click as handled.
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    analytics.trackEvent("Comment_Delete_Button", "Button_Tapped");
                    // The Comment object is captured now so the success callback removes this
                    // exact comment even if indexes have shifted before the reply arrives.
                    final Comment comment = comments.get(position);
                    // The map becomes the JSON body, holding action, user_id and comment_id. Note
                    // that user_id is the comment's author, not the session user.
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "deleteUserComment");
                    params.put("user_id", comment.getUserId());
                    params.put("comment_id", comment.getCommentId());

                    // The request is posted to the server_url string resource, and Volley delivers
                    // both callbacks on the main thread.
                    JsonObjectRequest deleteCommentRequest = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.server_url),
                            new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            //Check if everything was fine and response has valid tag (Response) in it
                            if(response.has("Response")){
                                // A reply without a "Response" key falls through with no toast and
                                // no change to the list.
                                try {
                                    //Retrieving Response Object from JSONObject response
                                    JSONObject responseObj = response.getJSONObject("Response");
                                    String message = responseObj.getString("message");
                                    // Success is recognised only by this exact message text; any
                                    // other message shows the generic error toast.
                                    if(message.equals("User comment deleted successfully.")){
                                        Toast.makeText(context, "Comment deleted", Toast.LENGTH_SHORT).show();
                                        // Removes the first element equal to the captured comment.
                                        // notifyDataSetChanged then rebinds every row, so the
                                        // positions captured by other rows' listeners are
                                        // refreshed.
                                        comments.remove(comment);
                                        notifyDataSetChanged();
                                    }else {
                                        Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures are only logged; the user sees no message
                            // and the list is left unchanged.
                            error.printStackTrace();
                            Log.e("DeleteError", error.toString());
                        }
                    });
                    // The request is queued on the app-wide queue, so the menu click returns at
                    // once and the outcome arrives through the callbacks above.
                    GlobalApplication.getInstance().getRequestQueue().add(deleteCommentRequest);
                    break;
            }

            return true;
        }
    }

    /**
     * Requests the user's profile entry as JSON and loads the URL found at entry, then
     * gphoto$thumbnail, then $t into the avatar. If there is no entry, or the request fails, the
     * no-profile placeholder is shown instead.
     */
    private void loadProfilePicture(String userId, final CommentViewHolder holder){
        // The position is recorded before the async call so the callbacks can tell whether the
        // holder was rebound in the meantime. For example, if 4 was recorded and the holder now
        // sits at 9, the reply is discarded.
        final int position = holder.getAdapterPosition();
        String url = "http://picasaweb.google.com/data/entry/api/user/" + userId + "?alt=json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //The row was recycled for another comment before the reply came
                if(holder.getAdapterPosition() != position){
                    return;
                }
                if(response.has("entry")){
                    JSONObject entry;
                    try {
                        entry = response.getJSONObject("entry");
                        // If the thumbnail object or its $t value is missing, nothing is set and
                        // the avatar keeps whatever image it already had.
                        if(entry.has("gphoto$thumbnail")){
                            try {
                                JSONObject pictureObj = entry.getJSONObject("gphoto$thumbnail");
                                if(pictureObj.has("$t")){
                                    String profilePictureUrl = pictureObj.getString("$t");
                                    RequestCreator imageRequest = Picasso.with(context).load(profilePictureUrl);
                                    // noFade shows the loaded image at once, without Picasso's
                                    // fade-in.
                                    imageRequest.noFade();
                                    imageRequest.into(holder.profileImage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // Only a failure to read "entry" falls back to the placeholder; a failure
                        // inside the thumbnail block just prints the stack trace.
                        e.printStackTrace();
                        holder.profileImage.setImageResource(R.drawable.ic_no_profile_picture);
                    }
                }else {
                    holder.profileImage.setImageResource(R.drawable.ic_no_profile_picture);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // This is the same recycled-row check as the success path. It runs after logging,
                // so errors are always printed.
                if(holder.getAdapterPosition() != position){
                    return;
                }
                holder.profileImage.setImageResource(R.drawable.ic_no_profile_picture);
            }
        });
        GlobalApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
