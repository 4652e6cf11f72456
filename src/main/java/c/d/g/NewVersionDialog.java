/*
 * Two-button dialog: install closes it and opens the web store page of the package passed in,
 * while later only closes it.
 */
package c.d.g;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.att.assistivetouch2.R;
import com.base.app.util.PermissionUtil;

/**
 * Offers the new version of the app, published under another package: its button opens that
 * package's store page.
 */
public class NewVersionDialog extends Dialog {
    public final String packageName;

    public NewVersionDialog(Context context, String packageName) {
        super(context);
        // Only the package name is kept; the link is built when the button is pressed.
        this.packageName = packageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_version);
        findViewById(R.id.new_version_btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is closed before the browser or store takes over.
                dismiss();
                // Goes straight to the web link through the dialog's own context, unlike
                // RateDialog, which tries the store app first.
                PermissionUtil.openUrl(getContext(), "https://play.google.com/store/apps/details?id=" + packageName);
            }
        });
        findViewById(R.id.new_version_btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
