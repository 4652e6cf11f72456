/*
 * Plain dialog with no title whose only button dismisses it. It reads and writes no other state.
 */
package c.b.a.f;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.att.assistivetouch2.R;

/**
 * Tells a user without premium that the assistive-touch panel comes with the VIP version.
 */
public class OverlayGuideDialog extends Dialog {

    public OverlayGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_overlay_guide);
        findViewById(R.id.overlay_guide_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
