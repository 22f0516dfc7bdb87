/*
 * Grey 100 becomes red 130, green 100, blue 110, from row sums of 1.3, 1.0 and 1.1.
 */
package effect.preset;

import android.content.Context;

/** 1977 */
public class SeventeenthPresetFilter extends PresetFilter {

  public SeventeenthPresetFilter(Context context) {
    super(context, new float[]{1.1f, 0.1f, 0.1f, 0f,  0.05f, 0.9f, 0.05f, 0f,  0.1f, 0.05f, 0.95f, 0f,  0f, 0f, 0f, 1f});
  }
}
