// Stand-in for the colour picker preference of the maker's own library (not to be used): a plain
// preference that stores an ARGB colour int under its key and edits it as hex text in a dialog.
package com.onegravity.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

public class ColorPickerPreference extends android.preference.Preference {

    private int color;
    private AlertDialog dialog;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // "#AARRGGBB"
        String value = a.getString(index);
        return value == null ? null : Color.parseColor(value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        color = restorePersistedValue || defaultValue == null ? getPersistedInt(color) : (Integer) defaultValue;
    }

    @Override
    public CharSequence getSummary() {
        return String.format("#%08X", getPersistedInt(color));
    }

    /** Stores the colour and shows it. */
    public void onColorChanged(int newColor) {
        color = newColor;
        persistInt(newColor);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        final EditText input = new EditText(getContext());
        input.setText(String.format("%08X", getPersistedInt(color)));
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            int value = (int) Long.parseLong(input.getText().toString().trim().replace("#", ""), 16);
                            if (callChangeListener(value)) {
                                onColorChanged(value);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Closes an open dialog when the screen goes away. */
    public void onActivityDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
