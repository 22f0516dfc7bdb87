/*
 * Each output is 0.7 of its own channel plus 0.1 of the sum, which pulls colours toward grey.
 */
package effect.preset;

import android.content.Context;

/** SIERRA */
public class SixthPresetFilter extends PresetFilter {

  public SixthPresetFilter(Context context) {
    super(context, new float[]{0.8f, 0.1f, 0.1f, 0f,  0.1f, 0.8f, 0.1f, 0f,  0.1f, 0.1f, 0.8f, 0f,  0f, 0f, 0f, 1f});
  }
}
