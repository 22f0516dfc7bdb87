// Replacement for GPUImage's filter base (the real one renders with OpenGL ES and a native library, which a
// JVM cannot run): the plain filter leaves colours as they are.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    /** The colour transform GPUImageView draws with; the plain filter is the identity. */
    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
