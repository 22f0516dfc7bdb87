/*
 * Shows a list of stickers loaded by URL with Picasso. Tapping one sends a broadcast with action
 * "sticker_broadcast" carrying that sticker's URL under "sticker_url", then dismisses the hosting
 * StickersFragment, so the choice reaches whichever receiver listens for that action.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.home.StickersFragment;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
	private String[] stickerUrls;
	private Context context;
	private StickersFragment stickerFragment;

	public class StickerViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout stickerTab;
		private ImageView stickerIcon;

		public StickerViewHolder(View v) {
			super(v);
			stickerTab = (RelativeLayout) v.findViewById(R.id.sticker_tab);
			stickerIcon = (ImageView) v.findViewById(R.id.sticker_icon);
		}

	}

	public StickerAdapter(Context context, String[] stickerUrls,
			StickersFragment stickerFragment) {
		this.context = context;
		this.stickerUrls = stickerUrls;
		this.stickerFragment = stickerFragment;

	}

	@Override
	public int getItemCount() {
		// One row per URL in the array.
		return stickerUrls.length;
	}

	@Override
	public void onBindViewHolder(StickerViewHolder holder, final int position) {

		RequestCreator request = Picasso.with(context).load(
				stickerUrls[position]);
		request.into(holder.stickerIcon);
		holder.stickerTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any receiver registered for this action gets the URL. sendBroadcast returns at
				// once, so the fragment is dismissed without waiting for delivery.
				Intent i = new Intent("sticker_broadcast");
				i.putExtra("sticker_url", stickerUrls[position]);
				context.sendBroadcast(i);
				stickerFragment.dismiss();

			}
		});

	}

	@Override
	public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.single_sticker_item, parent, false);
		return new StickerViewHolder(itemView);
	}

}
