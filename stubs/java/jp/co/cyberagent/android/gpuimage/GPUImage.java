// Replacement for GPUImage's image holder: keeps the picture that GPUImageView shows.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {
    Bitmap image;

    public void deleteImage() {
        image = null;
    }
}
