// Stand-in for the ColorPicker library's swatch: only its selection listener is needed.
package org.xdty.preference.colorpicker;

public class ColorPickerSwatch {

    private ColorPickerSwatch() {
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
