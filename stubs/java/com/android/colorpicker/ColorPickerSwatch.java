// Small replacement for the colour picker library (not served): the listener a swatch tap reports to.
package com.android.colorpicker;

/**
 * Only the listener is here; in the library, the swatch is itself a clickable view.
 */
public class ColorPickerSwatch {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
