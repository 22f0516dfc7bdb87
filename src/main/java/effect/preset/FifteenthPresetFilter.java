/*
 * Row sums of 1.2, 1.05 and 0.95 turn grey 100 into red 120, green 105, blue 95.
 */
package effect.preset;

import android.content.Context;

/** VALENCIA */
public class FifteenthPresetFilter extends PresetFilter {

  public FifteenthPresetFilter(Context context) {
    super(context, new float[]{1.05f, 0.1f, 0.05f, 0f,  0.05f, 0.95f, 0.05f, 0f,  0.05f, 0.05f, 0.85f, 0f,  0f, 0f, 0f, 1f});
  }
}
