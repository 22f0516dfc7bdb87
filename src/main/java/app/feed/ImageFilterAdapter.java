/*
 * Binds a GPUImageView tile for each entry of filterNames. Each tile gets the filter FilterFactory
 * returns for its position and the one preview bitmap that every tile shares. On a tap, the tile's
 * current adapter position goes through FilterFactory again and the result is set on the hosting
 * activity's gpuImageView. The name list, the factory's numbering and the main view therefore all
 * rest on one index.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterFactory;

import com.quanelio.selfieexpert.activity.ImageFilterActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Shows one preview tile per filter, each rendering the shared preview bitmap through that filter.
 * Tapping a tile applies the same filter to the activity's main image view.
 */
public class ImageFilterAdapter extends
		RecyclerView.Adapter<ImageFilterAdapter.FilterViewHolder> {
	/**
	 * The same bitmap object is handed to every tile, both on bind and when a tile is recycled.
	 */
	Bitmap previewImage;
	Context context;

	public class FilterViewHolder extends RecyclerView.ViewHolder {
		public FilterViewHolder(View itemView) {
			super(itemView);
			filterPreview = (GPUImageView) itemView
					.findViewById(R.id.filter_preview);
			filterName = (TextView) itemView.findViewById(R.id.filter_name);

		}

		private GPUImageView filterPreview;
		private TextView filterName;
	}

	/**
	 * The index of each name is the position passed to FilterFactory.getFilter, so this list and
	 * the factory must stay in the same order. The 18 names give positions 0 to 17.
	 */
	String[] filterNames = { "NORMAL", "AMARO", "RISE", "HUDSON", "XPROII",
			"SIERRA", "LOMOFI", "EARLYBIRD", "SUTRO", "TOASTER", "BRANNAN",
			"INKWELL", "WALDEN", "HEFE", "VALENCIA", "NASHVILLE", "1977",
			"LORDKELVIN" };

	public ImageFilterAdapter(Context context, Bitmap previewImage) {
		this.context = context;
		this.previewImage = previewImage;
	}

	@Override
	public int getItemCount() {
		// Eighteen names give eighteen tiles, so the factory is only asked for positions 0 to 17.
		return filterNames.length;
	}

	// Resets the preview back to the unfiltered image
	@Override
	public void onViewRecycled(FilterViewHolder holder) {
		holder.filterPreview.getGPUImage().deleteImage();
		holder.filterPreview.setImage(previewImage);
		holder.setIsRecyclable(false);
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(final FilterViewHolder holder, int position) {
		// Each bind asks the factory for a filter afresh, so a rebound holder picks up the filter
		// of its new position.
		holder.filterPreview.setFilter(FilterFactory
				.getFilter(context, position));
		holder.filterPreview.setImage(previewImage);
		holder.filterName.setText(filterNames[position]);
		// The cast requires the adapter's context to be an ImageFilterActivity. Any other context
		// throws ClassCastException on tap.
		holder.filterPreview.setOnClickListener(new View.OnClickListener() {

			// The position is read when the tap happens, not captured at bind time, so a holder
			// that has moved since still applies the filter of the tile it now shows.
			@Override
			public void onClick(View view) {
				((ImageFilterActivity) context).gpuImageView
						.setFilter(FilterFactory.getFilter(context,
								holder.getAdapterPosition()));

			}
		});

	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches item views itself; passing parent
		// still lets the row take its layout parameters from the item XML.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.image_filter_single_item, parent, false);
		return new FilterViewHolder(itemView);
	}

}
