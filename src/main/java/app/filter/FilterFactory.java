/*
 * Maps a preset index from 0 to 17 to a freshly built preset filter and stores it in a static
 * array that all callers share and that is allocated lazily. Every call with a valid index
 * constructs a new instance and overwrites that slot, so the array holds the latest successful
 * filter for each index rather than serving reuse. A failed construction returns whatever the slot
 * held before, which is null if that index never succeeded. Callers need no setup, because the
 * array is created on first use.
 */
package app.filter;

import android.content.Context;

import effect.preset.EighteenthPresetFilter;
import effect.preset.EighthPresetFilter;
import effect.preset.EleventhPresetFilter;
import effect.preset.FifteenthPresetFilter;
import effect.preset.FifthPresetFilter;
import effect.preset.FirstPresetFilter;
import effect.preset.FourteenthPresetFilter;
import effect.preset.FourthPresetFilter;
import effect.preset.NinthPresetFilter;
import effect.preset.PresetFilter;
import effect.preset.SecondPresetFilter;
import effect.preset.SeventeenthPresetFilter;
import effect.preset.SeventhPresetFilter;
import effect.preset.SixteenthPresetFilter;
import effect.preset.SixthPresetFilter;
import effect.preset.TenthPresetFilter;
import effect.preset.ThirdPresetFilter;
import effect.preset.ThirteenthPresetFilter;
import effect.preset.TwelfthPresetFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterFactory extends GPUImageFilter {

  /**
   * One slot for each case in getFilter, indices 0 to 17. Each entry keeps the filter built with
   * the Context that was passed on that call.
   */
  private static PresetFilter[] cache;

  /**
   * context is passed straight to the constructor of the chosen preset.
   */
  public static PresetFilter getFilter(Context context, int position) {
    // The array is allocated on the first call only, and later calls reuse the same 18 slots.
    if (cache == null) {
      cache = new PresetFilter[18];
    }
    // A filter that fails to load leaves the cached slot unchanged.
    switch (position) {
      case 0:
        try {
          // Throwable is swallowed, not only Exception, so Errors thrown during construction also
          // fall back to the slot's old value.
          cache[position] = new FirstPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 1:
        try {
          cache[position] = new SecondPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 2:
        try {
          cache[position] = new ThirdPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 3:
        try {
          cache[position] = new FourthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 4:
        try {
          cache[position] = new FifthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 5:
        try {
          cache[position] = new SixthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 6:
        try {
          cache[position] = new SeventhPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 7:
        try {
          cache[position] = new EighthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 8:
        try {
          cache[position] = new NinthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 9:
        try {
          cache[position] = new TenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 10:
        try {
          cache[position] = new EleventhPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 11:
        try {
          cache[position] = new TwelfthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 12:
        try {
          cache[position] = new ThirteenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 13:
        try {
          cache[position] = new FourteenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 14:
        try {
          cache[position] = new FifteenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 15:
        try {
          cache[position] = new SixteenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 16:
        try {
          cache[position] = new SeventeenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      case 17:
        try {
          cache[position] = new EighteenthPresetFilter(context);
        } catch (Throwable ignore) {
        }
        break;
      // Indices outside 0 to 17 build nothing. For them, such as position 18 or -1, the array read
      // below throws ArrayIndexOutOfBoundsException.
      default:
        break;
    }

    // This is null when the index has never built successfully, for example on the first call for
    // position 3 if its constructor throws.
    return cache[position];
  }
}
