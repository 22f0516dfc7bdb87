/*
 * Warms and darkens blue: a grey of 100 comes out as red 140, green 110, blue 60.
 */
package effect.preset;

import android.content.Context;

/** LORDKELVIN */
public class EighteenthPresetFilter extends PresetFilter {

  public EighteenthPresetFilter(Context context) {
    super(context, new float[]{1.3f, 0.1f, 0f, 0f,  0.1f, 1f, 0f, 0f,  0f, 0f, 0.6f, 0f,  0f, 0f, 0f, 1f});
  }
}
