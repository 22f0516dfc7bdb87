/*
 * Row sums of 1.15, 1.1 and 1.05 lift grey 100 to red 115, green 110, blue 105.
 */
package effect.preset;

import android.content.Context;

/** AMARO */
public class SecondPresetFilter extends PresetFilter {

  public SecondPresetFilter(Context context) {
    super(context, new float[]{1.1f, 0.05f, 0f, 0f,  0f, 1.05f, 0.05f, 0f,  0f, 0.05f, 1f, 0f,  0f, 0f, 0f, 1f});
  }
}
