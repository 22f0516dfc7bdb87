/*
 * Grey 100 becomes red 125, green 115, blue 90, from row sums of 1.25, 1.15 and 0.9.
 */
package effect.preset;

import android.content.Context;

/** RISE */
public class ThirdPresetFilter extends PresetFilter {

  public ThirdPresetFilter(Context context) {
    super(context, new float[]{1.15f, 0.05f, 0.05f, 0f,  0.05f, 1.05f, 0.05f, 0f,  0f, 0f, 0.9f, 0f,  0f, 0f, 0f, 1f});
  }
}
