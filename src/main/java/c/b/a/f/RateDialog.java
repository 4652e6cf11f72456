/*
 * Its rate button records the flag, closes the prompt and hands off to openStorePage; the later
 * button only closes it. openStorePage is static, so it can open the same page without building a
 * dialog.
 */
package c.b.a.f;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import c.b.a.e.PreferenceStore;

import com.att.assistivetouch2.R;
import com.base.app.util.PermissionUtil;

/**
 * Asks the user to rate the app and shows itself as soon as it is built. Rating opens the app's
 * store page and stores "is_rated", which AppPreferencesUtils.isRated reads.
 */
public class RateDialog extends Dialog {

    public RateDialog(final Context context) {
        super(context);
        // All setup runs in the constructor rather than onCreate. The title feature still comes
        // before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.rate_btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the store opens, so the flag is set even if the user backs out of
                // the store without rating.
                PreferenceStore.getInstance(context).putBoolean("is_rated", true);
                dismiss();
                openStorePage(context);
            }
        });
        findViewById(R.id.rate_btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Because show() runs here, constructing the dialog is enough to display it.
        show();
    }

    /**
     * The store app's page, or the web page when no store app handles it.
     */
    public static void openStorePage(Context context) {
        // Only an installed store app answers the market: scheme. With none installed,
        // startActivity throws ActivityNotFoundException, which the catch below handles.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets the page start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PermissionUtil.openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }
}
