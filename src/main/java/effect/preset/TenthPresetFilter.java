/*
 * Grey 100 becomes red 130, green 90, blue 70, from row sums of 1.3, 0.9 and 0.7.
 */
package effect.preset;

import android.content.Context;

/** TOASTER */
public class TenthPresetFilter extends PresetFilter {

  public TenthPresetFilter(Context context) {
    super(context, new float[]{1.2f, 0.1f, 0f, 0f,  0f, 0.9f, 0f, 0f,  0f, 0f, 0.7f, 0f,  0f, 0f, 0f, 1f});
  }
}
