/*
 * Two-button dialog tied to NavMainActivity. Grant asks the activity to run its permission
 * requests again, and cancel only closes the dialog.
 */
package c.b.a.f;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.NavMainActivity;

/**
 * Shown by NavMainActivity while the overlay or write-settings permission is still missing. Its
 * grant button opens the permission screens again; NavMainActivity dismisses it once both are held.
 */
public class OverlayPermissionDialog extends Dialog {
    /**
     * Kept apart from getContext(), which the theme wraps.
     */
    public final NavMainActivity activity;

    public OverlayPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The cast means the dialog can only be built from NavMainActivity; any other context
        // throws ClassCastException here.
        this.activity = (NavMainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, the only point at which Android accepts a window
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_overlay_permission);
        findViewById(R.id.overlay_permission_btn_grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it is still showing when the user comes
                // back from the permission screens.
                activity.requestOverlayAndSettingsPermissions();
            }
        });
        findViewById(R.id.overlay_permission_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
