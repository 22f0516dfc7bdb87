/*
 * Row sums of 1.1, 1.1 and 1.2 turn grey 100 into red 110, green 110, blue 120.
 */
package effect.preset;

import android.content.Context;

/** WALDEN */
public class ThirteenthPresetFilter extends PresetFilter {

  public ThirteenthPresetFilter(Context context) {
    super(context, new float[]{1f, 0.1f, 0f, 0f,  0.05f, 1f, 0.05f, 0f,  0f, 0.1f, 1.1f, 0f,  0f, 0f, 0f, 1f});
  }
}
