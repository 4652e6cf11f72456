/*
 * Builds a title-less rating dialog from a layout, gives it a window type that can appear above
 * other apps, and wires a rate button and a close button. The constructor ends by showing the
 * dialog, so creating the object is all a caller does.
 */
package com.lornerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.att.assistivetouch2.R;
import com.base.app.util.PermissionUtil;

import c.b.a.e.PreferenceStore;
import c.b.a.f.RateDialog;

/**
 * Asks the user to rate the app, shown over other apps when the popup closes. Rating opens the
 * store page and stores is_rated, after which it is no longer shown. It shows itself when made.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.touch_dialog_exit);
        // Made from a service, so it needs an overlay window type.
        if (PermissionUtil.isOreoOrLater()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        findViewById(R.id.touch_dialog_exit_btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the store page opens, so it is already recorded if
                // opening the page throws.
                PreferenceStore.getInstance(context).putBoolean("is_rated", true);
                RateDialog.openStorePage(context);
                dismiss();
            }
        });
        findViewById(R.id.touch_dialog_exit_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
