/*
 * Grey 100 becomes red 90, green 105, blue 130, since the blue row sums to 1.3.
 */
package effect.preset;

import android.content.Context;

/** HUDSON */
public class FourthPresetFilter extends PresetFilter {

  public FourthPresetFilter(Context context) {
    super(context, new float[]{0.9f, 0f, 0f, 0f,  0f, 1f, 0.05f, 0f,  0.05f, 0.1f, 1.15f, 0f,  0f, 0f, 0f, 1f});
  }
}
