/*
 * Row sums of 1.2, 1.0 and 0.8 turn grey 100 into red 120, green 100, blue 80.
 */
package effect.preset;

import android.content.Context;

/** HEFE */
public class FourteenthPresetFilter extends PresetFilter {

  public FourteenthPresetFilter(Context context) {
    super(context, new float[]{1.25f, 0f, -0.05f, 0f,  -0.05f, 1.1f, -0.05f, 0f,  -0.1f, 0f, 0.9f, 0f,  0f, 0f, 0f, 1f});
  }
}
