// Stand-in for the ColorPicker library's dialog: rows of plain coloured squares, `columns` per row.
// The selected colour has a dark border; a tap tells the listener (the caller dismisses the dialog).
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends DialogFragment {

    private static final String ARG_TITLE = "title_id";
    private static final String ARG_COLORS = "colors";
    private static final String ARG_SELECTED = "selected_color";
    private static final String ARG_COLUMNS = "columns";
    private static final String ARG_SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;

    public ColorPickerDialog() {
    }

    /** size 1 makes large swatches, any other value small ones. */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putIntArray(ARG_COLORS, colors);
        args.putInt(ARG_SELECTED, selectedColor);
        args.putInt(ARG_COLUMNS, columns);
        args.putInt(ARG_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        getArguments().putInt(ARG_SELECTED, color);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(ARG_COLORS);
        int selected = args.getInt(ARG_SELECTED);
        int columns = Math.max(1, args.getInt(ARG_COLUMNS));
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt(ARG_SIZE) == 1 ? 64 : 48) * density);
        int margin = (int) (4 * density);

        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch(colors[i], colors[i] == selected, margin), params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(grid)
                .create();
    }

    private View swatch(final int color, boolean selected, int border) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        if (selected) {
            background.setStroke(border, Color.DKGRAY);
        }
        View view = new View(getActivity());
        view.setBackground(background);
        view.setTag(color);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only stores the colour in the arguments and tells the listener. The dark
                // border stays where it was until the dialog is created again, and the dialog
                // stays open. The library's dialog instead redraws its palette and dismisses
                // itself after a selection.
                setSelectedColor(color);
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });
        return view;
    }
}
