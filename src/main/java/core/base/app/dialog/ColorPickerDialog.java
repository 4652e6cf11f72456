/*
 * Builds its swatch grid in onCreate, not in the constructor, laying COLORS out left to right in
 * rows of COLUMNS. Each swatch is a plain square View sized from a dimension resource, with the
 * same margin on all four sides. The colour passed in is only displayed; a pick reaches the caller
 * only as the swatch's int through OnColorChangedListener.
 */
package core.base.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.att.assistivetouch2.R;

/**
 * Picks the bar colour from a few swatches. The current colour is shown above them; a tap on a
 * swatch hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * Their count and COLUMNS set the grid: 12 entries at 6 per row make two full rows, and a 13th
     * entry would start a third row holding a single swatch.
     */
    public static final int[] COLORS = {
            0xFF000000, 0xFF757575, 0xFFFFFFFF, 0xFFE53935, 0xFFD81B60, 0xFF8E24AA,
            0xFF3949AB, 0xFF1E88E5, 0xFF00ACC1, 0xFF43A047, 0xFFFDD835, 0xFFFB8C00
    };
    public static final int COLUMNS = 6;

    public final int color;
    public final OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int color, OnColorChangedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
        findViewById(R.id.color_picker_current).setBackgroundColor(color);

        LinearLayout swatches = findViewById(R.id.color_picker_swatches);
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.color_swatch_size);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.color_swatch_margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at index 0, 6, 12 and so on; row is set before it is first used
            // because the loop begins at 0, and 0 % COLUMNS is 0.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                swatches.addView(row);
            }
            // A final copy for each pass lets every anonymous listener capture its own colour.
            final int swatchColor = COLORS[i];
            View swatch = new View(getContext());
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // open; a null listener would throw here on the first tap.
                    listener.onColorChanged(swatchColor);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
