/*
 * Lists frame images, given as strings Picasso can load, as thumbnails. Tapping a row loads the
 * same frame into the CollageActivity's frameImage. The context must be that activity, because the
 * click handler casts it.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.CollageActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.squareup.picasso.Picasso;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private Context context;
    private String[] frames;

    //Constructor
    public FrameAdapter(Context context, String[] frames){
        this.context = context;
        this.frames = frames;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collage_frame_single_item, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        // Picasso cancels any earlier load aimed at this ImageView, so a reused row ends up
        // showing only its new frame.
        Picasso.with(context).load(frames[position]).into(holder.frameImage);

        holder.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bind-time position captured by the closure. frames is only ever set in
                // the constructor, so the index stays valid for the adapter's life.
                Picasso.with(context).load(frames[position]).into(((CollageActivity)context).frameImage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout frameTab;
        private ImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameTab = (RelativeLayout) itemView.findViewById(R.id.frame_tab);
            frameImage = (ImageView) itemView.findViewById(R.id.image_frame);
        }
    }
}
