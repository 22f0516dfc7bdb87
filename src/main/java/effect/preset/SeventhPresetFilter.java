/*
 * Each output is 1.6 times its own channel less 0.2 of the sum, so greys stay and colours spread
 * apart.
 */
package effect.preset;

import android.content.Context;

/** LOMOFI */
public class SeventhPresetFilter extends PresetFilter {

  public SeventhPresetFilter(Context context) {
    super(context, new float[]{1.4f, -0.2f, -0.2f, 0f,  -0.2f, 1.4f, -0.2f, 0f,  -0.2f, -0.2f, 1.4f, 0f,  0f, 0f, 0f, 1f});
  }
}
