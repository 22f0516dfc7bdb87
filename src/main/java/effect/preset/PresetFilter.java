/*
 * Passes the subclass's sixteen weights to the library's colour-matrix filter at intensity 1.0, so
 * the matrix result fully replaces each pixel rather than blending with it.
 */
package effect.preset;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * A named look: a colour matrix applied at full intensity. Row j of the matrix gives output
 * channel j (red, green, blue, alpha) as weights of the input red, green, blue and alpha.
 */
public class PresetFilter extends GPUImageColorMatrixFilter {

  public PresetFilter(Context context, float[] colorMatrix) {
    super(1.0f, colorMatrix);
  }
}
