/*
 * Grey 100 becomes red 90, green 70, blue 90; the green row keeps only 0.7.
 */
package effect.preset;

import android.content.Context;

/** SUTRO */
public class NinthPresetFilter extends PresetFilter {

  public NinthPresetFilter(Context context) {
    super(context, new float[]{0.8f, 0f, 0.1f, 0f,  0f, 0.7f, 0f, 0f,  0.1f, 0f, 0.8f, 0f,  0f, 0f, 0f, 1f});
  }
}
