// Replacement for GPUImage's view (the real one renders with OpenGL ES and a native library, which a JVM
// cannot run): draws the picture fitted to the view through the filter's colour matrix with android.graphics,
// and capture() returns the picture at its own size with the filter applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.image = bitmap;
        invalidate();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter == null ? new GPUImageFilter() : filter;
        invalidate();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * This stub draws the result at once on the calling thread and never blocks, whereas the real
     * capture waits for the GL thread to render.
     */
    public Bitmap capture() throws InterruptedException {
        Bitmap image = gpuImage.image;
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, 0, 0, filterPaint());
        return result;
    }

    private Paint filterPaint() {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = gpuImage.image;
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float width = image.getWidth() * scale, height = image.getHeight() * scale;
        float left = (getWidth() - width) / 2, top = (getHeight() - height) / 2;
        canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), filterPaint());
    }
}
