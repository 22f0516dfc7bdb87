/*
 * Lists every image that MediaStore reports on external storage and lets the user toggle
 * selections up to a limit. The constructor queries MediaStore once and fills two lists in cursor
 * order, paths with file paths and images with GalleryImage entries holding a selected flag. Taps
 * flip that flag, add or remove the path in selectedPaths, and move maxSelection down or up, so it
 * counts the picks still allowed. The context must be the ImagePicker activity, because its
 * noImagesText is shown when no images exist.
 */
package app.feed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.ImagePicker;
import com.quanelio.selfieexpert.model.GalleryImage;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {

    /**
     * Per-image selection state, indexed the same way as paths.
     */
    public ArrayList<GalleryImage> images = new ArrayList<>();
    /**
     * Chosen file paths in the order they were tapped; removing one keeps the rest in order.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    private Context context;
    private String[] paths;
    private int count = 0;
    /**
     * Picks still allowed: each selection decrements it and each deselection increments it.
     */
    private int maxSelection = 0;


    public ImagePickerAdapter(Context context, int maxSelection)
    {
        this.context = context;
        this.maxSelection = maxSelection;
        // Must run before the length check, because loadImages is what creates the paths array.
        loadImages();
        if(paths.length == 0)
        {
            ((ImagePicker)context).noImagesText.setVisibility(View.VISIBLE);
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView image;
        private RelativeLayout selectedOverlay;

        public ImageViewHolder(View view)
        {
            super(view);
            image = view.findViewById(R.id.image_view);
            selectedOverlay = view.findViewById(R.id.selected_image_view);
        }

    }

    private void loadImages()
    {

        String[] projection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
        // Ordered by BUCKET_DISPLAY_NAME, so images from the same folder sit together; the DATA
        // column holds each file's path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // The cursor's row count becomes the item count, and zero leaves both lists empty.
        count = cursor.getCount();
        paths = new String[count];

        if(count != 0)
        {
            for(int i = 0; i < count; i++)
            {
                cursor.moveToPosition(i);
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                paths[i] = cursor.getString(index);

                GalleryImage image = new GalleryImage();
                image.setPath(cursor.getString(index));
                image.setSelected(false);
                images.add(image);
                Log.i("PATH", paths[i]);
            }
        }
        cursor.close();
    }

    @Override
    public int getItemCount()
    {
        return count;
    }



    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position)
    {

        if(paths.length == 0)
        {
            ((ImagePicker) context).noImagesText.setVisibility(View.VISIBLE);
        }
        else
        {
            ((ImagePicker) context).noImagesText.setVisibility(View.GONE);
            if(images.get(holder.getAdapterPosition()).isSelected())
            {
                holder.selectedOverlay.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.selectedOverlay.setVisibility(View.GONE);
            }

            RequestCreator request = Picasso.with(context).load(Uri.parse("file://" + paths[position]));
            request.fit();
            request.noFade();
            request.into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(!images.get(holder.getAdapterPosition()).isSelected())
                    {

                        // A limit of 2 allows two picks; after those maxSelection is 0 and further
                        // unselected taps only show the toast.
                        if(maxSelection == 0)
                        {
                            Toast.makeText(context, "You cannot select more photos for this type of layout", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            selectedPaths.add(paths[holder.getAdapterPosition()]);
                            images.get(holder.getAdapterPosition()).setSelected(true);
                            holder.selectedOverlay.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            maxSelection--;
                        }

                    }
                    else
                    {
                        // Finds the path's place in selectedPaths and removes by index, so
                        // deselecting b from [a, b, c] removes index 1 and leaves [a, c].
                        int position = selectedPaths.indexOf(paths[holder.getAdapterPosition()]);
                        images.get(holder.getAdapterPosition()).setSelected(false);
                        selectedPaths.remove(position);
                        holder.selectedOverlay.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        maxSelection++;
                    }
                }
            });
        }

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.single_grid_item_, viewGroup, false);
        return new ImageViewHolder(view);
    }




}
