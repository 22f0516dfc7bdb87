/*
 * Row sums of 1.2, 1.0 and 1.15 turn grey 100 into red 120, green 100, blue 115.
 */
package effect.preset;

import android.content.Context;

/** NASHVILLE */
public class SixteenthPresetFilter extends PresetFilter {

  public SixteenthPresetFilter(Context context) {
    super(context, new float[]{1.1f, 0.05f, 0.05f, 0f,  0f, 0.95f, 0.05f, 0f,  0.05f, 0.05f, 1.05f, 0f,  0f, 0f, 0f, 1f});
  }
}
