/*
 * Binds a list of picture models to feed rows, each showing the picture, like count, posted time
 * and a comment link, and offers per-row delete through a popup menu. Each bind starts an
 * asynchronous POST to the server URL resource asking whether the picture has comments, and the
 * reply decides whether the underlined comment link is shown. Tapping the comment icon or link
 * opens CommentsActivity for that picture. The menu's delete item posts a delete request and, on
 * the success message, removes the model from the shared list and refreshes the adapter. Both
 * requests go through the application-wide Volley queue with a 12500 ms timeout and no retries.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.activity.CommentsActivity;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

	UserSession session;
	Context context;
	/**
	 * Held by reference, not copied, so a delete removes the model from the caller's list too, and
	 * getItemCount follows that change.
	 */
	ArrayList<PictureModel> pictures;
    AnalyticsTracker tracker;

	public FeedAdapter(Context context, ArrayList<PictureModel> pictures) {
		this.context = context;
		this.pictures = pictures;
		// The session supplies the user id sent with every request and intent, plus the name and
		// avatar drawn on each row.
		session = new UserSession(context);
        tracker = new AnalyticsTracker(context);

	}

	/**
	 * Caches the row's child views once per inflated item, so binding doesn't search the layout
	 * again.
	 */
	public class FeedViewHolder extends RecyclerView.ViewHolder {
		private ImageView pictureView;
		private TextView likeInfo, pictureTime;
		private ImageView commentButton;
		private TextView commentInfo, profileName;
		private CircleImageView profileImage;
		private ImageButton menuButton;

		public FeedViewHolder(View itemView) {
			super(itemView);
			menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
			profileImage = (CircleImageView) itemView
					.findViewById(R.id.profile_picture);
			profileName = (TextView) itemView.findViewById(R.id.profile_name);
			pictureView = (ImageView) itemView
					.findViewById(R.id.user_picture_view);
			likeInfo = (TextView) itemView.findViewById(R.id.like_info_text);
			commentButton = (ImageView) itemView
					.findViewById(R.id.comment_image);
			commentInfo = (TextView) itemView
					.findViewById(R.id.comment_info_text);
			pictureTime = (TextView) itemView
					.findViewById(R.id.picture_time_text);
		}
	}

	/**
	 * Asks the server whether the picture at position has comments. If the reply message matches
	 * the exact found text, the link is shown with text built from the model's comment count; any
	 * other message hides it. A missing Response key, a JSON error or a network error leaves the
	 * link's visibility as it was.
	 */
	private void loadPictureComments(final int position,
			final FeedViewHolder holder) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getUserPictureComments");
		params.put("user_id", session.getUserId());
		params.put("picture_id", pictures.get(position).getPictureId());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				context.getString(R.string.server_url),
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The row was recycled, or the list changed, before the reply came.
						if (holder.getAdapterPosition() != position) {
							return;
						}
						if (response.has("Response")) {
							try {
								if (response.getJSONObject("Response")
										.getString("message")
										.equals("User comments found!")) {
									holder.commentInfo
											.setVisibility(View.VISIBLE);
									SpannableString content = null;
									// The count is a string, so only the exact text "1" picks the
									// singular "View 1 comment"; a count of "5" gives "View all 5
									// comments".
									if (pictures.get(position).getNoOfComments()
											.equals("1")) {
										content = new SpannableString("View "
												+ pictures.get(position).getNoOfComments()
												+ " comment");
									} else {
										content = new SpannableString(
												"View all "
														+ pictures.get(position)
																.getNoOfComments()
														+ " comments");
									}
									content.setSpan(new UnderlineSpan(), 0,
											content.length(), 0);
									holder.commentInfo.setText(content);

								} else {
									holder.commentInfo
											.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
		// Timeout of 12500 ms, zero retries and a backoff multiplier of 0, so a slow reply fails
		// once instead of resending the query.
		request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
		requestQueue.add(request);
	}

	@Override
	public int getItemCount() {
		return pictures.size();
	}

	/**
	 * Each popup gets its own listener, holding the position captured by the bind that set up the
	 * menu button.
	 */
	private void showPopupMenu(View view, int position) {
		PopupMenu popupMenu = new PopupMenu(context, view);
		popupMenu.getMenuInflater().inflate(R.menu.feed_pop_up_menu,
				popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new DeleteItemListener(position));
		popupMenu.show();
	}

	/**
	 * Starts the comment lookup first, then fills the row synchronously. The lookup's reply
	 * arrives later on the main thread and is dropped if the holder no longer shows this position.
	 */
	@Override
	public void onBindViewHolder(final FeedViewHolder holder,
			final int position) {
		loadPictureComments(position, holder);
		// Strips "UTC" and passes the rest to getTimeAgo. zone keeps only the letters left over,
		// so a value whose only letters were UTC gives a single space, while other letters such as
		// GMT survive and show upper-cased as " GMT".
		String postedTime = pictures.get(position).getDateTimePosted().replace("UTC", "");
		String zone = " " + postedTime.replaceAll("[^A-Za-z]+", "");
		// Compared with the literal text "null", not a null reference. Avatar and name come from
		// the session, so every row shows the same ones.
		if (session.getProfilePictureUrl().equals("null")) {
			holder.profileImage
					.setImageResource(R.drawable.ic_no_profile_picture);
		} else {
			RequestCreator request = Picasso.with(context).load(
					session.getProfilePictureUrl());
			request.noFade();
			request.into(holder.profileImage);
		}
		holder.profileName.setText(session.getUserName());
		Picasso.with(context).load(pictures.get(position).getPictureUrl())
				.into(holder.pictureView);
		holder.likeInfo.setText("Liked by " + pictures.get(position).getLikedCounter()
				+ " people");
		// The label is getTimeAgo's text followed by the upper-cased zone letters.
		holder.pictureTime.setText(GlobalApplication.getInstance().getTimeAgo(context, postedTime)
				+ zone.toUpperCase());
		// The listener captures position from this bind and hands it to the delete listener when
		// the menu opens.
		holder.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showPopupMenu(holder.menuButton, position);
			}
		});

		holder.commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                tracker.trackEvent("Profile_Comment_Button", "Button_Tapped");
				Intent i = new Intent(context, CommentsActivity.class);
				i.putExtra("picture_id", pictures.get(position).getPictureId());
				// The owner id sent is the session's user id; the adapter holds no separate owner
				// value.
				i.putExtra("picture_owner_id", session.getUserId());
				context.startActivity(i);
			}
		});

		// Tapping the comment link does exactly what the comment icon does, including logging the
		// same tracker event.
		holder.commentInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                tracker.trackEvent("Profile_Comment_Button", "Button_Tapped");
				Intent i = new Intent(context, CommentsActivity.class);
				i.putExtra("picture_id", pictures.get(position).getPictureId());
				i.putExtra("picture_owner_id", session.getUserId());
				context.startActivity(i);
			}
		});

	}

	@Override
	public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.single_list_item, parent, false);
		return new FeedViewHolder(itemView);
	}

	/**
	 * Handles the row menu. Only the delete item acts, and onMenuItemClick returns true for every
	 * item, marking the click as handled.
	 */
	public class DeleteItemListener implements PopupMenu.OnMenuItemClickListener {
		int position;

		public DeleteItemListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {

			case R.id.delete:
                tracker.trackEvent("Profile_Image_Delete_Button", "Button_Tapped");
				// The model is captured now and later removed by object, not by index, so the same
				// item is removed even if the list shifted while the request was pending.
				final PictureModel picture = pictures.get(position);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "deleteUserPicture");
				params.put("user_id", session.getUserId());
				params.put("picture_id", picture.getPictureId());

				JsonObjectRequest request = new JsonObjectRequest(
						Request.Method.POST,
						context.getString(R.string.server_url),
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (response.has("Response")) {
									try {
										JSONObject responseObj = response
												.getJSONObject("Response");
										// Success is recognised only by this exact message text.
										// Any other message shows the error toast and keeps the
										// item.
										if (responseObj.getString("message").equals(
												"User picture deleted successfully.")) {
											Toast.makeText(context,
													"Picture deleted",
													Toast.LENGTH_SHORT).show();
											pictures.remove(picture);
											// Rebinds all rows, which also re-runs each row's
											// comment lookup.
											notifyDataSetChanged();
										} else {
											Toast.makeText(
													context,
													"There was error while processing your request",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure is logged under the DeleteError tag and shows
								// the same toast as a rejected delete; the list is not changed.
								error.printStackTrace();
								Log.e("DeleteError", error.toString());
								Toast.makeText(context,
										"There was error while processing your request",
										Toast.LENGTH_SHORT).show();
							}
						});

				RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
				request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
				requestQueue.add(request);

				break;
			}
			return true;
		}

	}
}
