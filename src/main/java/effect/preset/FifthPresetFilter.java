/*
 * Row sums of 1.1, 1.1 and 0.8 turn grey 100 into red 110, green 110, blue 80.
 */
package effect.preset;

import android.content.Context;

/** XPROII */
public class FifthPresetFilter extends PresetFilter {

  public FifthPresetFilter(Context context) {
    super(context, new float[]{1.3f, -0.1f, -0.1f, 0f,  -0.05f, 1.2f, -0.05f, 0f,  -0.1f, -0.1f, 1f, 0f,  0f, 0f, 0f, 1f});
  }
}
