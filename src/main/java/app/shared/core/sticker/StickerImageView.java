/*
 * Sets a FIT_CENTER ImageView as the sticker's content, then has Picasso load the URL into it in
 * the background. Until the image arrives, the sticker shows only its controls.
 */
package app.shared.core.sticker;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * An image sticker, loaded from its URL.
 */
public class StickerImageView extends StickerEditable {

    public StickerImageView(Context context, String url) {
        super(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContent(image);
        Picasso.with(context).load(url).into(image);
    }
}
