/*
 * Binds contest winners to rows showing the winning picture, the winner's name, the contest name
 * and a relative contest time. The avatar source depends on the winner's mode. Mode "0" loads a
 * URL built from the login id straight into Picasso. Mode "1" first fetches a JSON entry to find a
 * thumbnail URL. Any other mode leaves the avatar view untouched. The JSON lookup runs
 * asynchronously on the shared Volley queue, only when a network is connected, and its reply is
 * applied only if the holder still shows the same adapter position.
 */
package app.feed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.ContestWinner;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.WinnerViewHolder> {
	Context context;
	ArrayList<ContestWinner> winners;
	/**
	 * Filled from the application's shared queue each time a lookup is sent; the constructor
	 * leaves it unset.
	 */
	RequestQueue requestQueue;

	public WinnerAdapter(Context context, ArrayList<ContestWinner> winners) {
		this.context = context;
		this.winners = winners;

	}

	public class WinnerViewHolder extends RecyclerView.ViewHolder {
		private ImageView winnerPicture;
		private TextView profileName, contestName, contestDate;
		private CircleImageView profileImage;

		public WinnerViewHolder(View itemView) {
			super(itemView);
			profileImage = (CircleImageView) itemView
					.findViewById(R.id.profile_picture);
			winnerPicture = (ImageView) itemView
					.findViewById(R.id.winner_picture);
			profileName = (TextView) itemView.findViewById(R.id.profile_name);
			contestName = (TextView) itemView.findViewById(R.id.contest_name);
			contestDate = (TextView) itemView.findViewById(R.id.contest_date);
		}
	}

	/**
	 * Position is read from the holder when called and compared again in both callbacks, so a
	 * recycled row ignores a stale reply. If the entry holds gphoto$thumbnail with a $t value,
	 * that URL is loaded. A missing entry key or a JSON error shows the default avatar, and an
	 * entry without the thumbnail or $t returns without touching the image.
	 */
	private void loadPicasaThumbnail(final String userName,
			final WinnerViewHolder holder) {
		final int position = holder.getAdapterPosition();
		// With no network, no request is made and the avatar keeps whatever the view already held.
		if (isNetworkAvailable()) {
			String url = "http://picasaweb.google.com/data/entry/api/user/"
					+ userName + "?alt=json";
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
					url, (JSONObject) null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The row was recycled for another winner before the reply came.
							if (holder.getAdapterPosition() != position) {
								return;
							}
							if (response.has("entry")) {
								try {
									JSONObject entry = response
											.getJSONObject("entry");
									if (entry.has("gphoto$thumbnail")) {
										JSONObject gphoto = entry
												.getJSONObject("gphoto$thumbnail");
										if (gphoto.has("$t")) {
											String url = gphoto
													.getString("$t");
											RequestCreator request = Picasso.with(context)
													.load(url);
											request.noFade();
											request.into(holder.profileImage);
											return;
										}
									}
									// An entry without a usable thumbnail returns here, skipping
									// the default image below.
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							holder.profileImage
									.setImageResource(R.drawable.ic_no_profile_picture);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							if (holder.getAdapterPosition() != position) {
								return;
							}
							holder.profileImage
									.setImageResource(R.drawable.ic_no_profile_picture);
						}
					});
			requestQueue = GlobalApplication.getInstance().getRequestQueue();
			// Timeout of 12500 ms with no retries, so a failure goes straight to the error
			// listener.
			request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
			requestQueue.add(request);
		}
	}

	/**
	 * True only when an active network exists and reports both connected and available;
	 * getActiveNetworkInfo returns null when there is none.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()
				|| !network.isAvailable()) {
			return false;
		}
		return true;
	}

	@Override
	public int getItemCount() {
		return winners.size();
	}

	@Override
	public void onBindViewHolder(WinnerViewHolder holder, int position) {
		// Same parsing as the feed rows: "UTC" is dropped before getTimeAgo, and zone holds the
		// remaining letters, or a single space if UTC was the only letters.
		String dateTime = winners.get(position).getContestDate().replace("UTC", "");
		String zone = " " + dateTime.replaceAll("[^A-Za-z]+", "");

		// "0": Facebook profile picture, "1": Picasa thumbnail
		if (winners.get(position).getMode().equals("0")) {
			String url = "https://graph.facebook.com/"
					+ winners.get(position).getUserLoginId() + "/picture";
			RequestCreator request = Picasso.with(context).load(url);
			request.noFade();
			request.into(holder.profileImage);
		} else if (winners.get(position).getMode().equals("1")) {
			loadPicasaThumbnail(winners.get(position).getUserLoginId(), holder);

		}

		// Name, winning picture and contest text come from the winner model, unlike the avatar,
		// which depends on mode.
		holder.profileName.setText(winners.get(position).getUserName());
		Picasso.with(context).load(winners.get(position).getPictureUrl())
				.into(holder.winnerPicture);
		holder.contestName.setText(" " + winners.get(position).getContestName());
		holder.contestDate.setText(" "
				+ GlobalApplication.getInstance().getTimeAgo(context, dateTime)
				+ zone.toUpperCase());
	}

	@Override
	public WinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.previous_winner_single_item, parent, false);
		return new WinnerViewHolder(itemView);
	}

}
