/*
 * Mixes the channels heavily; a grey of 100 comes out as red 110, green 100, blue 90.
 */
package effect.preset;

import android.content.Context;

/** EARLYBIRD */
public class EighthPresetFilter extends PresetFilter {

  public EighthPresetFilter(Context context) {
    super(context, new float[]{0.6f, 0.4f, 0.1f, 0f,  0.3f, 0.6f, 0.1f, 0f,  0.2f, 0.3f, 0.4f, 0f,  0f, 0f, 0f, 1f});
  }
}
