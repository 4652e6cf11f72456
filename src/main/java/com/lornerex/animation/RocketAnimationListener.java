/*
 * Reacts to the start and end of one animation. At the start it saves the cell's label and shows a
 * busy text; at the end it restores the label and closes the dialog. setView must be called first,
 * and with no views set, both callbacks do nothing.
 */
package com.lornerex.animation;

import android.app.Dialog;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Follows the rocket that flies off the clean-RAM cell: while it flies the cell's name reads
 * "Boosting...", and when it has gone the popup closes and the name comes back.
 */
public class RocketAnimationListener implements Animation.AnimationListener {

    private ImageView ivRocket;
    private TextView tvName;
    private Dialog dialog;
    private CharSequence name;

    public void setView(ImageView ivRocket, TextView tvName, Dialog dialog) {
        this.ivRocket = ivRocket;
        this.tvName = tvName;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (tvName != null) {
            // The label is saved here so the end callback puts back whatever the cell showed, not
            // a fixed string.
            name = tvName.getText();
            tvName.setText("Boosting...");
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The check on name skips the restore when the start callback never ran with a view.
        if (tvName != null && name != null) {
            tvName.setText(name);
        }
        // isShowing avoids dismissing a dialog that was already closed while the rocket flew.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
