/*
 * Identity matrix: each output channel takes only its own input, so every colour passes unchanged.
 */
package effect.preset;

import android.content.Context;

/** NORMAL */
public class FirstPresetFilter extends PresetFilter {

  public FirstPresetFilter(Context context) {
    super(context, new float[]{1f, 0f, 0f, 0f,  0f, 1f, 0f, 0f,  0f, 0f, 1f, 0f,  0f, 0f, 0f, 1f});
  }
}
