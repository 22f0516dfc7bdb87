/*
 * Three equal rows that sum to 1 give one grey value: (180, 90, 40) comes out as about 111 in each
 * channel.
 */
package effect.preset;

import android.content.Context;

/** INKWELL */
public class TwelfthPresetFilter extends PresetFilter {

  public TwelfthPresetFilter(Context context) {
    super(context, new float[]{0.299f, 0.587f, 0.114f, 0f,  0.299f, 0.587f, 0.114f, 0f,  0.299f, 0.587f, 0.114f, 0f,  0f, 0f, 0f, 1f});
  }
}
