// Small replacement for the colour picker library (not served): a dialog of colour swatches in rows of
// `columns`; a tap reports the colour to the listener and closes the dialog.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {
    private int titleResId, columns, size;
    private int[] colors = new int[0];
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * selectedColor is ignored here, so no swatch is marked as selected; the library draws a check
     * mark on the swatch of the selected colour.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        this.titleResId = titleResId;
        this.colors = colors;
        this.columns = columns;
        this.size = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(columns);
        int side = Math.round(48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < Math.min(size, colors.length); i++) {
            final int color = colors[i];
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(Integer.toHexString(color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(8, 8, 8, 8);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(titleResId).setView(grid).create();
    }
}
