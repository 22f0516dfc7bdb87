/*
 * Grey 100 becomes red 110, green 100, blue 90; the negative weights subtract neighbouring
 * channels.
 */
package effect.preset;

import android.content.Context;

/** BRANNAN */
public class EleventhPresetFilter extends PresetFilter {

  public EleventhPresetFilter(Context context) {
    super(context, new float[]{1.2f, -0.1f, 0f, 0f,  0f, 1.1f, -0.1f, 0f,  -0.1f, 0f, 1f, 0f,  0f, 0f, 0f, 1f});
  }
}
