/*
 * Settings screen for the floating view's width, height, margin, opacity, colour and bar position,
 * each kept in PreferenceStore and passed on to MainService. onCreate inflates the layout, then
 * loadSettings and loadPositionIcons look up the views and read the stored values. Only then does
 * bindListeners attach the listeners, because the handlers use the label, seekbar and icon fields
 * those loaders fill. Each change the user commits writes its preference before calling
 * refreshService, so the stored value is in place when the service is asked to apply it. Setup
 * mode is requested when the screen is created and turned off when it is destroyed.
 */
package com.att.assistivetouch2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import core.base.app.dialog.ColorPickerDialog;
import c.b.a.e.PreferenceStore;
import c.b.a.h.LanguageTable;
import com.base.app.util.PermissionUtil;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.service.MainService;

public class PosSizeSettingActivity extends BaseActivity {
    /**
     * Each seekbar step is 5 percent: progress p is shown and stored as p * 5, and a stored 50
     * maps back to progress 10.
     */
    public SeekBar widthSeekBar, heightSeekBar, marginSeekBar, transparentSeekBar;

    /**
     * Stored percentages read once in loadSettings; they only seed the seekbars and labels and are
     * not updated when the user changes a bar.
     */
    public int width, height, margin;

    public TextView widthLabel, heightLabel, marginLabel, transparentLabel;

    /**
     * Read at startup with default 2 when nothing is stored; position clicks pass their value
     * straight to updatePositionIcon and do not update this field.
     */
    public int position;

    public ImageView leftIcon, rightIcon, bottomIcon;

    /**
     * Colour read at load for the preview card; showColorPicker reads the store again instead of
     * this field.
     */
    public int color;

    public CardView colorSettingCard;

    /**
     * Stored under "floatingview_opacity" and shown by the transparency seekbar.
     */
    public int opacity;

    /**
     * One listener shared by all four seekbars, which tells them apart by view id.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, only the label changes (progress 7 shows "35%"); nothing is stored
            // and the service is not refreshed until the touch ends.
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    widthLabel.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_height:
                    heightLabel.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_margin:
                    marginLabel.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_transparent:
                    transparentLabel.setText(progress * 5 + "%");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, the final value is stored, the label is set again and the service is
            // refreshed once.
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    // Example: progress 12 stores 60 under "floatingview_width".
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("floatingview_width", seekBar.getProgress() * 5);
                    widthLabel.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 8");

                    break;
                case R.id.main_seekbar_height:
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("floatingview_height", seekBar.getProgress() * 5);
                    heightLabel.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 9");

                    break;
                case R.id.main_seekbar_margin:
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("floatingview_margin", seekBar.getProgress() * 5);
                    marginLabel.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 10");

                    break;
                case R.id.main_seekbar_transparent:
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("floatingview_opacity", seekBar.getProgress() * 5);
                    transparentLabel.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 11");

                    break;
            }

        }
    };

    /**
     * Looks up the labels and seekbars, then reads the stored values with defaults of 50, 50, 5,
     * 80 and the default colour.
     */
    public final void loadSettings() {
        widthLabel = findViewById(R.id.main_setting_tv_second_width);
        heightLabel = findViewById(R.id.main_setting_tv_second_height);
        marginLabel = findViewById(R.id.main_setting_tv_second_margin);
        transparentLabel = findViewById(R.id.main_setting_tv_second_transparent);

        widthSeekBar = findViewById(R.id.main_seekbar_width);
        heightSeekBar = findViewById(R.id.main_seekbar_height);
        marginSeekBar = findViewById(R.id.main_seekbar_margin);
        transparentSeekBar = findViewById(R.id.main_seekbar_transparent);

        width = PreferenceStore.getInstance(this).getInt("floatingview_width", 50);
        height = PreferenceStore.getInstance(this).getInt("floatingview_height", 50);
        margin = PreferenceStore.getInstance(this).getInt("floatingview_margin", 5);
        color = PreferenceStore.getInstance(this).getInt("color", LanguageTable.DEFAULT_COLOR);
        opacity = PreferenceStore.getInstance(this).getInt("floatingview_opacity", 80);

        // Integer division: a stored margin of 5 gives progress 1, and a stored 53 would give
        // progress 10 while its label still reads "53%" until the bar is moved.
        widthSeekBar.setProgress(width / 5);
        heightSeekBar.setProgress(height / 5);
        marginSeekBar.setProgress(margin / 5);
        transparentSeekBar.setProgress(opacity / 5);

        // Labels show the stored value itself, not progress * 5.
        widthLabel.setText(width + "%");
        heightLabel.setText(height + "%");
        marginLabel.setText(margin + "%");
        transparentLabel.setText(opacity + "%");

        // The card previews the current colour and is updated again by the colour picker callback.
        colorSettingCard = findViewById(R.id.main_color_setting_iv_result);
        colorSettingCard.setCardBackgroundColor(color);
    }

    /**
     * Switches the service's setup mode on or off.
     */
    public void toggleService(boolean isEnable) {

        // Without both storage permission and overlay permission the call returns silently and no
        // intent is sent.
        if (!PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtil.canDrawOverlays(this)) {
            return;
        }
        // The flag chooses between the setup-on and setup-off actions sent to MainService.
        Intent serviceIntent = isEnable ? new Intent(this, MainService.class).setAction("com.navbar.action.setup.mode.on") :
                new Intent(this, MainService.class).setAction("com.navbar.action.setup.mod.off");
        startService(serviceIntent);
    }

    /**
     * Asks the service to apply the changed settings.
     */
    public void refreshService() {

        // Same permission guard as toggleService, so changes made without permissions stay only in
        // PreferenceStore.
        if (!PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtil.canDrawOverlays(this)) {
            return;
        }
        Log.e("TEST", "XXXXXXXXXX notifi service");
        // The intent carries no extras; the new values reach the service only through
        // PreferenceStore, written just before this call.
        Intent serviceIntent = new Intent(this, MainService.class).setAction("com.cc.foregroundservice.action.startforeground");
        startService(serviceIntent);
    }

    /**
     * Must run after loadSettings, which sets the seekbar fields. Binding after the initial
     * setProgress calls also means those calls do not reach seekBarListener.
     */
    public final void bindListeners() {

        findViewById(R.id.main_color_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_left_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_right_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_bottom_container).setOnClickListener(clickListener);
        findViewById(R.id.action_bar_iv_back).setOnClickListener(clickListener);

        widthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        marginSeekBar.setOnSeekBarChangeListener(seekBarListener);
        transparentSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * One click listener for the back button, the colour row and the three position containers.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_iv_back:
                    finish();
                    break;
                case R.id.main_color_setting_container:
                    showColorPicker();
                    break;
                // Each position choice updates the icon, stores the value (1 left, 2 right, 0
                // bottom) and refreshes the service.
                case R.id.cc_pos_left_container:
                    updatePositionIcon(1);
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("bar_position", 1);
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 2");

                    break;
                case R.id.cc_pos_right_container:
                    updatePositionIcon(2);
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("bar_position", 2);
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 3");

                    break;
                case R.id.cc_pos_bottom_container:
                    updatePositionIcon(0);
                    PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("bar_position", 0);
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 4");

                    break;
            }
        }
    };

    // Position values: 0 = bottom, 1 = left, 2 = right
    public final void updatePositionIcon(int position) {
        // All three marks are hidden first so that exactly one is shown for 0, 1 or 2; any other
        // value leaves none visible.
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        bottomIcon.setVisibility(View.GONE);
        switch (position) {
            case 1:
                leftIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                rightIcon.setVisibility(View.VISIBLE);
                break;
            case 0:
                bottomIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Must run before any position click, because updatePositionIcon dereferences these icon
     * fields.
     */
    public final void loadPositionIcons() {
        leftIcon = findViewById(R.id.cc_pos_left_iv);
        rightIcon = findViewById(R.id.cc_pos_right_iv);
        bottomIcon = findViewById(R.id.cc_pos_bottom_iv);
        position = PreferenceStore.getInstance(this).getInt("bar_position", 2);
        updatePositionIcon(position);
    }

    public final void showColorPicker() {
        // Starts the picker from the colour now in the store, so a colour picked earlier in this
        // session is used rather than the value read at load.
        int color = PreferenceStore.getInstance(this).getInt("color", LanguageTable.DEFAULT_COLOR);
        new ColorPickerDialog(this, color, new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // A picked colour is stored, shown on the card and sent to the service in that
                // order.
                PreferenceStore.getInstance(PosSizeSettingActivity.this).putInt("color", color);
                colorSettingCard.setCardBackgroundColor(color);
                refreshService();
                Log.e("TEST", "XXXXXXXXXX notifi service 1");

            }
        }).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the loaders call findViewById.
        setContentView(R.layout.activity_positon_size);
        loadSettings();
        loadPositionIcons();
        bindListeners();
        // Setup mode is requested last, after the views and listeners are ready; without
        // permissions nothing happens.
        toggleService(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves setup mode when the screen goes away, under the same permission guard.
        toggleService(false);
    }
}
