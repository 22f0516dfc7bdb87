/*
 * Shows a grid of a user's picture thumbnails and opens UserImageViewerActivity for the tapped
 * one. The extras passed are the picture's id, full image URL, like counter, post time and comment
 * count. The owner id extra is the signed-in user's id from UserSession, not a field of the
 * picture.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.UserImageViewerActivity;
import com.quanelio.selfieexpert.model.PictureModel;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserPicturesAdapter extends RecyclerView.Adapter<UserPicturesAdapter.PictureViewHolder> {

    Context context;
    ArrayList<PictureModel> pictures;
    UserSession prefs;
    AnalyticsTracker tracker;

    public UserPicturesAdapter(Context context, ArrayList<PictureModel> pictures)
    {
        this.context = context;
        this.pictures = pictures;
        prefs = new UserSession(context);
        tracker = new AnalyticsTracker(context);

    }

    public class PictureViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView image;

        public PictureViewHolder(View view)
        {
            super(view);
            image = view.findViewById(R.id.image_view);

        }
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        // Inflated with the parent and attachToRoot false, so the cell keeps the layout params
        // from its XML.
        View view = LayoutInflater.from(context).inflate(R.layout.single_grid_item, viewGroup, false);
        return new PictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, final int position) {

        // The grid loads the smaller thumbnail URL, while the viewer receives the full picture
        // URL.
        Picasso.with(context).load(pictures.get(position).getPictureThumbUrl()).into(holder.image);

        // The listener uses the position captured at this bind to pick the entry from pictures.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.trackEvent("Selfie_Profile_Grid", "Image_Tapped");

                Intent imageViewerIntent = new Intent(context, UserImageViewerActivity.class);
                imageViewerIntent.putExtra("picture_id", pictures.get(position).getPictureId());
                imageViewerIntent.putExtra("image_url", pictures.get(position).getPictureUrl());
                imageViewerIntent.putExtra("likes", pictures.get(position).getLikedCounter());
                imageViewerIntent.putExtra("time_posted", pictures.get(position).getDateTimePosted());
                imageViewerIntent.putExtra("number_of_comment", pictures.get(position).getNoOfComments());
                // Taken from the session rather than the picture, so every tapped picture is sent
                // with the current user as its owner.
                imageViewerIntent.putExtra("picture_owner_id", prefs.getUserId());
                context.startActivity(imageViewerIntent);



            }
        });


    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the caller must notify the adapter after changing pictures.
        return pictures.size();
    }

}
