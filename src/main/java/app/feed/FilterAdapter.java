/*
 * Shows one GPUImage preview per entry in filterNames, each rendering the same bitmap through the
 * filter that FilterFactory returns for that row index. Tapping a preview applies that filter to
 * the activity's large imagePreview. The row index doubles as the filter id, so the order of
 * filterNames must match FilterFactory's numbering. The context must be a CollageFilterActivity,
 * or the cast in the click handler fails.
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

import com.quanelio.selfieexpert.activity.CollageFilterActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{

    /**
     * These are labels only, but getItemCount uses their length, so adding a name adds a row and a
     * FilterFactory index.
     */
    String[] filterNames = {"NORMAL", "AMARO", "RISE", "HUDSON", "XPROII",
                                "SIERRA", "LOMOFI", "EARLYBIRD", "SUTRO",
                                "TOASTER", "BRANNAN", "INKWELL", "WALDEN", "HEFE",
                                "VALENCIA", "NASHVILLE", "1977",
                                "LORDKELVIN"};

    Context context;
    Bitmap bitmap;

    //Constructor
    public FilterAdapter(Context context, Bitmap bitmap){
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collage_filter_single_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.filterPreview.setFilter(FilterFactory.getFilter(context, position));
        holder.filterPreview.setImage(bitmap);
        holder.filterName.setText(filterNames[position]);

        // getAdapterPosition is read at click time, so the applied filter follows the row's
        // current position rather than its bind-time one.
        holder.filterPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CollageFilterActivity) context).imagePreview.setFilter(FilterFactory.getFilter(context, holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public void onViewRecycled(FilterViewHolder holder) {
        // Clears the image held by the recycled preview, then loads the shared bitmap back into
        // it.
        holder.filterPreview.getGPUImage().deleteImage();
        holder.filterPreview.setImage(this.bitmap);
        holder.setIsRecyclable(false);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return filterNames.length;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{

        private GPUImageView filterPreview;
        private TextView filterName;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterPreview = (GPUImageView) itemView.findViewById(R.id.filter_preview);
            filterName = (TextView) itemView.findViewById(R.id.filter_name);

        }
    }
}
