/*
 * Two-button dialog tied to NavMainActivity: upgrade closes the dialog and hands the click to the
 * activity, while cancel only closes it.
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
 * Offers the premium upgrade. The upgrade button hands over to
 * NavMainActivity.onUpgradeAppButtonClicked, which starts the purchase.
 */
public class VipDialog extends Dialog {
    /**
     * Kept apart from getContext(), which the theme wraps.
     */
    public final NavMainActivity activity;

    public VipDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The cast ties the dialog to NavMainActivity; built with any other context it throws
        // ClassCastException.
        this.activity = (NavMainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, the only point at which Android accepts a window
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);
        findViewById(R.id.vip_btn_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the hand-off, so the dialog is gone whatever the purchase flow
                // shows next.
                dismiss();
                // The tapped upgrade button is passed on as the view argument.
                activity.onUpgradeAppButtonClicked(v);
            }
        });
        findViewById(R.id.vip_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
