/*
 * Keeps a draggable floating icon on screen from a foreground service and turns taps, double taps
 * and long presses on it into configured actions. The most common action opens a popup dialog of
 * action grids. onCreate builds the icon, its gesture listeners, the window parameters and an
 * overlay container. Each onStartCommand then attaches the views, loads the action lists and
 * display settings from the application object, rebuilds the popup and posts the foreground
 * notification. Inside the popup, setListViewDisplay switches between the main, setting,
 * favourite, brightness and sound pages and copies the visible grid's list into actionListCurrent,
 * which the click listeners index by position. Brightness, timeout and volume controls write to
 * system settings or the sound controller, and navigation actions go through an accessibility
 * service instance.
 */
package com.lornerex.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.ScreenShotActivity;
import com.att.assistivetouch2.datamodel.ActionItem;
import com.att.assistivetouch2.datamodel.GestureListener;
import com.att.assistivetouch2.floatingview.FloatingView;
import com.att.assistivetouch2.service.NavigationService;
import com.base.app.util.PermissionUtil;
import com.base.app.util.ToastUtil;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PhoneBoostActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.adapter.ActionAdapter;
import com.lornerex.animation.RocketAnimationListener;
import com.lornerex.animation.ViewAnimationUtil;
import com.lornerex.constant.ACTION;
import com.lornerex.controller.ClearRamController;
import com.lornerex.controller.Controller;
import com.lornerex.controller.LockScreenController;
import com.lornerex.database.AppPreferencesUtils;
import com.lornerex.datamodel.AppInfo;
import com.lornerex.dialog.ExitDialog;
import com.lornerex.util.AppUtils;
import com.lornerex.util.LogUtils;
import com.lornerex.util.Utils;
import com.lornerex.view.floatingview.FloatingViewListener;
import com.lornerex.view.floatingview.FloatingViewManager;

import java.util.ArrayList;

/**
 * Passes itself to FloatingViewManager as its listener in onCreate. Most fields are set in
 * onCreate and then in onStartCommand, so methods that touch the popup views assume both have run.
 */
public class LorneRexService extends Service implements FloatingViewListener {
    /**
     * Page ids kept in mCurrentType and mLastType; setListViewDisplay switches on them to choose
     * which grid or control panel is shown and how to animate to it.
     */
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_SETTING = 2;
    private static final int TYPE_FAVOR = 3;
    private static final int TYPE_BRIGHTNESS = 4;
    private static final int TYPE_SOUND = 5;

    /**
     * Brightness range for the seek bar: its max is 255 - 0 = 255, and progress plus
     * MINIMUM_BACKLIGHT is written as SCREEN_BRIGHTNESS, so progress 128 writes 128.
     */
    private static final int MAXIMUM_BACKLIGHT = 255;
    private static final int MINIMUM_BACKLIGHT = 0;
    /**
     * Channel id that getNotification sets on the builder on Oreo and later, after
     * AppUtils.createChanelID has been called.
     */
    public static final String CHANNEL_ID = "my_channel_01";
    public static String INTENT_FLOATING = "floating";


    /**
     * Runs on every start request, so the window attach, data load and popup rebuild below repeat
     * each time. The order matters: initPopup binds adapters to the lists loaded just before it
     * and colours the grid background with displayColor, so both must be read first.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The companion ScreenOnOffService is started on each start request, before the permission
        // check below.
        startService(new Intent(this, ScreenOnOffService.class));
        // Adds mParentView to the window with paramsPopup; any exception, such as the view already
        // being attached on a repeat start, is only logged.
        initView();

        Log.i("TEST", "Received Start Foreground Intent ");
        // Without overlay permission the service stops itself; START_STICKY is still returned.
        if (!PermissionUtil.canDrawOverlays(this)) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // If attaching the floating icon fails, every view held by the manager is removed and the
        // attach is retried once outside any try, so a second failure propagates out of
        // onStartCommand.
        try {
            mFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(1f);
        } catch (Exception e) {
            e.printStackTrace();
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(1f);
        }
        // The application object owns the saved lists and display settings; loadDataList has to
        // run before the getters below read them.
        mApp = (LorneRexApplication) getApplicationContext();
        mApp.loadDataList();
        // Saved gesture codes replace the field defaults; doAction later switches on whichever
        // code each gesture holds.
        gestureOneAction = mApp.getGestureAction("one_click");
        gestureDoubleAction = mApp.getGestureAction("double_click");
        gestureLongAction = mApp.getGestureAction("long_press");
        actionListMain = mApp.getActionListMain();
        actionListFavor = mApp.getActionListFavor();
        actionListSetting = mApp.getActionListSetting();
        mFloatingViewIcon.setImageResource(mApp.getThemeList().get(mApp.getDisplayTheme()));
        displayAnim = mApp.getDisplayAnim();
        // The stored size is offset by 50 before it is passed to updateDisplay.
        displaySize = mApp.getDisplaySize() + 50;
        // Alpha is the stored value plus 10, scaled into 0..0.9: a stored 40 becomes 50, then 0.9
        // * 50 / 100 = 0.45.
        displayAlpha = mApp.getDisplayAlpha() + 10;
        displayAlpha = 0.9f * displayAlpha / 100f;
        displayColor = mApp.getDisplayBackground();
        mFloatingView.updateDisplay(displaySize, displayAlpha);
        // Rebuilds the grids and adapters against the lists just loaded; on a repeat start the
        // existing dialog is dismissed and reused rather than recreated.
        initPopup();

        // An add_app_key extra means an app was picked for a favourite slot. The slot at pos (0 if
        // absent) becomes an app item with action 2000, then the popup opens on the favourite page
        // and the list is saved.
        if (intent != null) {
            AppInfo appInfo = intent.getParcelableExtra("add_app_key");
            int pos = intent.getIntExtra("pos", 0);
            if (appInfo != null) {
                Drawable icon = null;
                try {
                    icon = getPackageManager().getApplicationIcon(appInfo.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the icon can't be loaded the slot keeps its old item, but the popup is still
                // shown and the list still saved.
                if (icon != null) {
                    LogUtils.showLogList("startCommand1", actionListFavor);
                    // Removing and then inserting at pos keeps the list length, so slot positions
                    // stay aligned with the grid cells; a pos outside the list throws
                    // IndexOutOfBoundsException.
                    actionListFavor.remove(pos);
                    actionListFavor.add(pos, new ActionItem(2000, appInfo.getName(), icon, true, appInfo.getPackageName()));
                }
                showPopup();
                setListViewDisplay(TYPE_FAVOR, true, -1);
                mApp.saveList("list_favor", actionListFavor);
            }
        }

        // Id 101 is shared with the hidden-icon notification, so calling startForeground with
        // either one replaces the other in place.
        startForeground(101,
                notificationShow);
        // The stop action is checked only after all the setup above has run; it then drops the
        // foreground state and stops the service.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
            Log.i("TEST", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Builds the per-instance objects; nothing is attached to the window here, that happens in
     * onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Controller bundles the feature controllers (wifi, bluetooth, flashlight, sound and
        // others) that the action handlers call.
        mController = new Controller(this);
        // Both notifications are built up front, so switching between the visible and hidden icon
        // is just a startForeground call with the other one.
        initNotification();
        mFloatingViewIconContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.floatingview_layout, null, false);
        mFloatingViewIcon = mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);
        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mFloatingViewIconContainer);
        // Gestures go through doAction with the stored codes; until onStartCommand loads the saved
        // ones, the field defaults 1026, 1019 and 1027 apply.
        mFloatingView.setOnClickListener(new GestureListener() {
            @Override
            public void onViewDoubleClick(FloatingView view) {
                // Double Click
                doAction(gestureDoubleAction);
            }

            @Override
            public void onViewClick(FloatingView view) {
                // One Click
                doAction(gestureOneAction);
            }
        });
        mFloatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
            @Override
            public void onLongPress(int position) {
                // Long Click
                doAction(gestureLongAction);
            }
        });
        mFloatingViewManager = new FloatingViewManager(this, this);
        options = new FloatingViewManager.Options();
        options.shape = 1f;


        for (ActionItem actionItem : actionListMain) {
            if (actionItem != null) {
                Log.d("TEST", "Get action " + actionItem.getName());
            } else {
                Log.d("TEST", "Get action NULL");
            }
        }
        // A single rocket animation and listener are shared; the clean-ram click points the
        // listener at the tapped cell's views before starting it.
        action_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_anim);
        rocketAnimationListener = new RocketAnimationListener();
        action_animation.setAnimationListener(rocketAnimationListener);
        // Without overlay permission the window manager, popup parameters and overlay container
        // stay unset, and the receiver is not registered.
        if (!PermissionUtil.canDrawOverlays(this)) {
            return;
        }
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        mMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mMetrics);

        int type;
        // Oreo and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (PermissionUtil.isOreoOrLater()) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Wrap-content and FLAG_NOT_FOCUSABLE, so the window takes no key focus and input keeps
        // going to the app beneath; translucent format allows alpha.
        paramsPopup = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT
        );


        // mPopupLayout contains popup buttons
        mPopupLayout = (FrameLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_popup, null);
        paramsPopup.windowAnimations = android.R.style.Animation_Dialog;
        // mParentView wraps the popup layout and is what initView adds to the window; the layout
        // inside stays GONE, and the popup the user sees is the Dialog built in initPopup.
        mParentView = new FrameLayout(this);
        mParentView.addView(mPopupLayout);

        mPopupLayout.setVisibility(View.GONE);

        // On Oreo and later the screen on/off receiver is registered at runtime with top priority;
        // onDestroy unregisters whatever ScreenOnOffReceiver.newInstance() returns at that time.
        if (PermissionUtil.isOreoOrLater()) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(ScreenOnOffReceiver.newInstance(), intentFilter);
        }
    }

    /**
     * Exceptions from addView are swallowed, so a repeat call or a missing window manager leaves
     * the service running without the overlay container.
     */
    private void initView() {
        try {
            windowManager.addView(mParentView, paramsPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The true variant is the normal running notification; the false variant is posted while the
     * icon is hidden and its tap brings the icon back.
     */
    private void initNotification() {
        notificationShow = getNotification(true);
        notificationHide = getNotification(false);
    }

    /**
     * Write-settings permission is required first, because the popup's brightness and timeout
     * controls write system settings; without it the permission screen opens. A popup that is
     * already showing, or not built yet, is left alone.
     */
    public void showPopup() {
        if (!PermissionUtil.canWriteSettings(this)) {
            AppUtils.openAndroidPermissionsMenu(this);
            return;
        }
        if (popupTouch != null && !popupTouch.isShowing()) {
            // Toggle states are refreshed from the system, and the page is reset to main without
            // animation, before the dialog shows.
            refreshAction();
            setListViewDisplay(TYPE_MAIN, true, -1);
            popupTouch.show();
            // Tells the manager the popup is open; the dismiss listener calls closePopup to match.
            mFloatingViewManager.openPopup();
        }
    }

    /**
     * Brightness and timeout panel inside the dialog, shown by setListViewDisplay as a sub-page.
     */
    View vBrightness;
    private View vSoundDetails;

    /**
     * Creates the Dialog once and reuses it; each later call dismisses it and rebinds the grids
     * and adapters to the current list objects, which onStartCommand replaces from the application
     * object.
     */
    public void initPopup() {
        Log.e("TEST", "INIT POPUP " + (popupTouch != null));
        if (popupTouch == null) {
            popupTouch = new Dialog(this);
            popupTouch.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            popupTouch.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            popupTouch.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupTouch.setContentView(R.layout.main_popup);
            if (!PermissionUtil.isOreoOrLater())
                popupTouch.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            else {
                popupTouch.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the popup undimmed.
            popupTouch.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupTouch.setCanceledOnTouchOutside(true);
            // A dismiss caused by requestPermission sets isDontShowIconWhenPopupDismiss first, so
            // this skips closePopup and the exit dialog once and clears the flag. Any other
            // dismiss closes the manager's popup state and, while AppPreferencesUtils reports not
            // rated, shows ExitDialog.
            popupTouch.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isDontShowIconWhenPopupDismiss) {
                        // close popup
                        if (mFloatingViewManager != null) {
                            mFloatingViewManager.closePopup();
                        }
                        if (!AppPreferencesUtils.isRated(LorneRexService.this)) {
                            new ExitDialog(LorneRexService.this);
                        }
                    } else {
                        isDontShowIconWhenPopupDismiss = false;
                    }
                }
            });
        } else {
            popupTouch.dismiss();
        }
        // The floating view gets the dialog reference so it can work with the popup it opens.
        mFloatingView.setPopup(popupTouch);

        // set content view
        gvBackground = popupTouch.findViewById(R.id.main_popup_gv_background);

        gvMain = popupTouch.findViewById(R.id.main_popup_gv_main);
        gvSetting = popupTouch.findViewById(R.id.main_popup_gv_setting);
        gvFavor = popupTouch.findViewById(R.id.main_popup_gv_favor);

        // Adapters hold references to the lists, so in-place edits to these lists appear after
        // notifyDataSetChanged.
        adapterMain = new ActionAdapter(this, 0, actionListMain);
        gvMain.setAdapter(adapterMain);

        adapterSetting = new ActionAdapter(this, 0, actionListSetting);
        gvSetting.setAdapter(adapterSetting);

        // Guards the favourite grid against a null list from the application; an empty list of
        // capacity 9 is used instead.
        if (actionListFavor == null) {
            actionListFavor = new ArrayList<>(9);
        }
        adapterFavor = new ActionAdapter(this, 0, actionListFavor);
        gvFavor.setAdapter(adapterFavor);

        // Back returns to mLastType with indexBrightness as the animation origin. For example,
        // tapping brightness at cell 4 on main sets mLastType to main; back then calls
        // setListViewDisplay(main, false, 4), which scales the panel out and the main grid in from
        // cell 4.
        vBrightness = popupTouch.findViewById(R.id.main_popup_bright_control);
        initBrightness();
        Button btnBack = vBrightness.findViewById(R.id.main_popup_bright_control_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListViewDisplay(mLastType, false, indexBrightness);
            }
        });

        // Sound panel; its back button works like the brightness one, using indexSound as the
        // origin cell.
        vSoundDetails = popupTouch.findViewById(R.id.main_popup_sound_control);
        initSound();
        Button btnBackSound = vSoundDetails.findViewById(R.id.main_popup_sound_control_back);
        btnBackSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListViewDisplay(mLastType, false, indexSound);
            }
        });

        // The grid background is a GradientDrawable coloured with displayColor minus a fixed
        // constant; the cast throws if the layout's background is another drawable type.
        GradientDrawable shape = (GradientDrawable) gvBackground.getBackground();
        shape.setColor(displayColor - 234881024);

        // All three grids share one click listener and one long-click listener, which read
        // actionListCurrent, so that list must match the grid currently shown.
        gvMain.setOnItemClickListener(onItemClickListener);
        gvSetting.setOnItemClickListener(onItemClickListener);
        gvFavor.setOnItemClickListener(onItemClickListener);

        gvMain.setOnItemLongClickListener(onItemLongClickListener);
        gvSetting.setOnItemLongClickListener(onItemLongClickListener);
        gvFavor.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Set just before a dismiss that must not run the normal dismiss path; the dismiss listener
     * resets it.
     */
    private boolean isDontShowIconWhenPopupDismiss = false;

    /**
     * Only started, never bound; binding gets null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Looks up the tapped cell in actionListCurrent by position, relying on setListViewDisplay
     * having copied the visible page's list there; null cells are ignored. Launching actions
     * dismiss the popup first, while toggles and page switches keep it open.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActionItem item = actionListCurrent.get(position);
            if (item != null) {
                switch (item.getAction()) {
                    // Opens the app picker with the slot position; the picker's result comes back
                    // to onStartCommand as add_app_key and pos for that favourite slot.
                    case 1013:
                        LorneRexService.this.popupTouch.dismiss();
                        Intent intent = new Intent(LorneRexService.this, AllAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pos", position);
                        startActivity(intent);
                        break;
                    case 1022:
                        LorneRexService.this.popupTouch.dismiss();
                        // This calls the private helper below, which forwards to the accessibility
                        // service instance or sends the user to accessibility settings.
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                        break;
                    case 1000:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getHomePressController().handleHomePress();
                        break;
                    case 1018:
                        LorneRexService.this.popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                        break;
                    case 1019:
                        LorneRexService.this.popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        break;
                    case 1023:
                        LorneRexService.this.popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                        break;
                    case 1002:
                        LorneRexService.this.popupTouch.dismiss();
                        new LockScreenController(LorneRexService.this).handleClickLockScreen();
                        break;
                    // The tapped position is stored so the later return to main scales in from
                    // this cell.
                    case 1001:
                        LorneRexService.this.indexSetting = position;
                        setListViewDisplay(TYPE_SETTING, false, position);
                        break;
                    case 1003:
                        LorneRexService.this.indexFavor = position;
                        setListViewDisplay(TYPE_FAVOR, false, position);
                        break;
                    // The toggle refreshes its controller state without a full refresh, then
                    // passes the item's checked flag to the controller; the wifi and rotate cases
                    // follow the same pattern.
                    case 1007:
                        mController.refreshBluetooth(false);
                        mController.getBlueToothController().setBluetooth(item.isChecked());
                        break;
                    case 1005:
                        mController.refreshWifi(false);
                        mController.getWifiController().setWifi(item.isChecked());
                        break;
                    // Flips the flashlight from its current state; without camera permission,
                    // requestPermission hides the icon and opens the permission screen instead.
                    case 1010:
                        if (PermissionUtil.hasPermission(LorneRexService.this, Manifest.permission.CAMERA)) {
                            if (!mController.getFlashlightController().isFlashOn()) {
                                mController.getFlashlightController().setFlashlight(true);
                            } else {
                                mController.getFlashlightController().setFlashlight(false);
                            }
                            mController.refreshFlashlight(false);

                        } else {
                            requestPermission(Manifest.permission.CAMERA);
                        }
                        break;
                    case 1004:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getLocationController().gotoLocationSetting();
                        break;
                    // Before optimisation the rocket animation runs on the tapped cell. The code
                    // walks a fixed view tree, cell then container then rocket frame with its
                    // image, plus the name text, and the casts fail if the cell layout changes.
                    // cleanRam(false) runs in both branches.
                    case 1009:
                        if (!ClearRamController.isOptimized()) {
                            ViewGroup parentCleanRam = (ViewGroup) view;
                            ViewGroup parent1 = (ViewGroup) parentCleanRam.getChildAt(0);
                            FrameLayout rocketContainer = (FrameLayout) parent1.getChildAt(0);
                            ImageView ivRocket = (ImageView) rocketContainer.getChildAt(0);
                            TextView tvName = (TextView) parent1.getChildAt(1);
                            rocketAnimationListener.setView(ivRocket, tvName, popupTouch);
                            rocketContainer.startAnimation(action_animation);
                        } else {
                            LorneRexService.this.popupTouch.dismiss();
                        }

                        mController.getClearRamController().cleanRam(false);
                        break;
                    case 1008:
                        mController.refreshRotate(false);
                        mController.getRotateController().setRotateSetting(item.isChecked());
                        break;
                    case 1025:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.gotoMobileDataSetting();
                        break;
                    case 1006:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getAirPlaneModeController().gotoAirplaneSetting();
                        break;
                    // The sound-mode and volume actions run only when checkDisturbPermission
                    // allows; it may instead dismiss the popup and open the do-not-disturb access
                    // screen.
                    case 1012:
                        if (checkDisturbPermission()) {
                            mController.getSoundModeController().changeSoundMode();
                            mController.refreshSoundMode();
                        }
                        break;
                    case 1015:
                        if (checkDisturbPermission()) {
                            mController.getSoundModeController().volumeUp();
                            mController.refreshSoundMode();
                        }
                        break;
                    case 1016:
                        if (checkDisturbPermission()) {
                            mController.getSoundModeController().volumeDown();
                            mController.refreshSoundMode();
                        }
                        break;
                    case 1017:
                        LorneRexService.this.indexBrightness = position;
                        setListViewDisplay(TYPE_BRIGHTNESS, false, position);
                        break;
                    // These two codes return to the main page with an animation from the tapped
                    // cell.
                    case 1011:
                        setListViewDisplay(TYPE_MAIN, false, position);
                        break;
                    case 1014:
                        setListViewDisplay(TYPE_MAIN, false, position);
                        break;
                    case 1024:
                        indexSound = position;
                        setListViewDisplay(TYPE_SOUND, false, position);
                        break;
                    // A screenshot needs storage permission; without it, requestPermission takes
                    // over as in the camera case.
                    case 1021:
                        if (PermissionUtil.hasPermission(LorneRexService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            LorneRexService.this.popupTouch.dismiss();
                            Intent screenShotIntent = new Intent(LorneRexService.this, ScreenShotActivity.class);
                            screenShotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(screenShotIntent);
                        } else {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        break;
                    // The extra key is spelled lauch_app, and the receiving activity has to read
                    // the same spelling.
                    case 1020:
                        // go to all App
                        LorneRexService.this.popupTouch.dismiss();
                        Intent launchAppIntent = new Intent(LorneRexService.this, AllAppActivity.class);
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchAppIntent.putExtra("lauch_app", true);
                        startActivity(launchAppIntent);
                        break;
                    // Favourite app items carry the package name that launchApp opens.
                    case 2000:
                        // open app
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getLauchAppController().launchApp(item.getPackageName());
                        break;
                }
            }
        }
    };

    /**
     * Removes the floating icon and overlay, swaps in the hidden-icon notification and marks the
     * coming dismiss so the dismiss listener skips its normal path. It then opens
     * RequestPermissionActivity with the permission name. The flag is set before dismiss so the
     * listener sees it when it runs.
     */
    private void requestPermission(String permission) {
        destroyView();
        LorneRexService.this.startForeground(101, LorneRexService.this.notificationHide);
        isDontShowIconWhenPopupDismiss = true;
        Log.e("TEST", "requestPermission " + isDontShowIconWhenPopupDismiss);
        popupTouch.dismiss();
        Intent permissionIntent = new Intent(LorneRexService.this, RequestPermissionActivity.class);
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("permission_extra", permission);
        startActivity(permissionIntent);
    }

    /**
     * Long press uses the same actionListCurrent position lookup as tap; most cases open the
     * matching system settings page rather than toggling.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ActionItem item = actionListCurrent.get(position);
            if (item != null) {
                switch (item.getAction()) {
                    case 1000:
                        LorneRexService.this.popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        break;
                    case 1001:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.gotoSetting();
                        break;
                    // Long-pressing a favourite app resets its slot to ACTION.ADD_APP at the same
                    // index, which keeps slot positions. It then redraws the favourite page
                    // without animation and saves the list.
                    case 2000:
                        // remove
                        actionListFavor.remove(position);
                        actionListFavor.add(position, ACTION.ADD_APP);
                        adapterFavor.notifyDataSetChanged();
                        setListViewDisplay(TYPE_FAVOR, true, -1);
                        mApp.saveList("list_favor", actionListFavor);
                        break;
                    case 1007:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getBlueToothController().gotoBluetoothSetting();
                        break;
                    case 1005:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getWifiController().gotoWifiSetting();
                        break;
                    case 1004:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getLocationController().gotoLocationSetting();
                        break;
                    case 1025:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.gotoMobileDataSetting();
                        break;
                    case 1006:
                        LorneRexService.this.popupTouch.dismiss();
                        mController.getAirPlaneModeController().gotoAirplaneSetting();
                        break;
                    // On long press the volume buttons go to the extremes, max and mute, instead
                    // of one step.
                    case 1015:
                        if (checkDisturbPermission()) {
                            mController.getSoundModeController().volumeMax();
                            mController.refreshSoundMode();
                        }
                        break;
                    case 1016:
                        if (checkDisturbPermission()) {
                            mController.getSoundModeController().volumeMute();
                            mController.refreshSoundMode();
                        }
                        break;
                }
            }
            // Consumed, so the release after a long press runs no tap.
            return true;
        }
    };

    /**
     * Returns true when sound changes may go ahead: always when Utils.isAndroid23 is false, or
     * when notification policy access is granted. Otherwise it dismisses the popup, opens the
     * policy access settings and returns false. If no activity handles that screen it returns
     * true, so the caller tries anyway.
     */
    @TargetApi(23)
    public boolean checkDisturbPermission() {
        if (!Utils.isAndroid23())
            return true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popupTouch.dismiss();
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException activityNotFoundException) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onFinishFloatingView() {

    }

    /**
     * Saves the favourites only when onStartCommand got far enough to set mApp, then tears down
     * the views and flashlight. mFloatingViewManager is nulled after destroyView so later calls
     * skip it.
     */
    @Override
    public void onDestroy() {
        if (mApp != null) {
            LogUtils.showLogList("onDestroy", actionListFavor);
            mApp.saveList("list_favor", actionListFavor);
        }
        super.onDestroy();
        destroyView();
        this.mFloatingViewManager = null;
        if (PermissionUtil.isOreoOrLater()) {
            try {
                // unregisterReceiver throws if the object was never registered; that is caught and
                // logged.
                unregisterReceiver(ScreenOnOffReceiver.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the floating icon, then mParentView when overlays are allowed (an
     * IllegalArgumentException for a view not attached is logged), then turns the flashlight off
     * and refreshes its tile. Used both for hiding the icon and on destroy, so repeat calls are
     * tolerated.
     */
    private void destroyView() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
        }

        if (mParentView != null && PermissionUtil.canDrawOverlays(this)) {
            try {
                windowManager.removeView(mParentView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        try {
            mController.getFlashlightController().release();
            mController.refreshFlashlight(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Controller mController;
    private FloatingViewManager mFloatingViewManager;
    private FloatingView mFloatingView;
    /**
     * Passed on every addViewToWindow call in onStartCommand.
     */
    private FloatingViewManager.Options options;
    private FrameLayout mFloatingViewIconContainer;
    private ImageView mFloatingViewIcon;
    private Dialog popupTouch;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private WindowManager.LayoutParams paramsPopup;
    private DisplayMetrics mMetrics;
    private int screenWidth, screenHeight;
    private ViewGroup mParentView = null;
    private int mCurrentType = TYPE_MAIN;
    private int mLastType = TYPE_MAIN;
    private ViewGroup mPopupLayout;
    /**
     * actionListCurrent is a copy of the visible grid page, refilled by setListViewDisplay. The
     * other three lists are replaced in onStartCommand by the application's lists and edited in
     * place; favourites are saved under list_favor.
     */
    private ArrayList<ActionItem> actionListCurrent = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListMain = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListSetting = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListFavor = new ArrayList<>(9);

    private ActionAdapter adapterMain, adapterSetting, adapterFavor;
    LorneRexApplication mApp;
    private boolean isMoving = false;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private Notification notificationShow, notificationHide;

    /**
     * Default gesture codes used until onStartCommand loads the saved ones: one tap opens the
     * popup, long press hides the icon.
     */
    private int gestureOneAction = 1026;
    private int gestureDoubleAction = 1019;
    private int gestureLongAction = 1027;
    /**
     * Ranges 0..0.9 after the scaling in onStartCommand.
     */
    float displayAlpha;
    int displayColor;


    GridView gvMain, gvFavor, gvSetting, gvBackground;
    Animation action_animation;
    RocketAnimationListener rocketAnimationListener;
    int displaySize;
    int displayTheme;
    int iconWidth;
    int iconHeight;
    int displayAnim;
    /**
     * Positions of the cells that opened a sub-page; setListViewDisplay uses them as the origin
     * for the scale animations in and back out.
     */
    private int indexFavor, indexSound;
    private int indexSetting;

    /**
     * Built by initAnimController and applied to grids by setAnimationGridViewRight and
     * setAnimationGridViewLeft.
     */
    LayoutAnimationController animControllerLeft, animControllerRight,
            animControllerFadeIn, animControllerFadeOut;

    /**
     * Builds four layout animation controllers whose duration is 400 - 100 * displayAnim ms, so
     * displayAnim 1 gives 300 ms and 4 gives 0. Right and left slide each child in from one own
     * width to the side while fading 0.5 to 1; fade-out goes 1 to 0.
     */
    public void initAnimController() {
        AnimationSet animationSet;
        Animation animation;

        animationSet = new AnimationSet(true);
        animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(400 - displayAnim * 100);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(400 - displayAnim * 100);
        animationSet.addAnimation(animation);
        // A delay of 0.0f starts every child of the grid at the same time instead of staggering
        // them.
        animControllerRight = new LayoutAnimationController(animationSet, 0.0f);


        animationSet = new AnimationSet(true);
        animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(400 - displayAnim * 100);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400 - displayAnim * 100);
        animation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(animation);
        animControllerLeft = new LayoutAnimationController(animationSet, 0.0f);

        animationSet = new AnimationSet(true);
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400 - displayAnim * 100);
        // The start offset equals the duration, so fade-in waits one full period, e.g. 300 ms,
        // before running for another 300 ms.
        animation.setStartOffset(400 - displayAnim * 100);
        animationSet.addAnimation(animation);
        animControllerFadeIn = new LayoutAnimationController(animationSet, 0.0f);

        animationSet = new AnimationSet(true);
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400 - displayAnim * 100);
        animationSet.addAnimation(animation);
        animControllerFadeOut = new LayoutAnimationController(animationSet, 0.0f);
    }

    public void setAnimationGridViewRight(ViewGroup grid) {
        grid.setLayoutAnimation(animControllerRight);
    }

    public void setAnimationGridViewLeft(ViewGroup grid) {
        grid.setLayoutAnimation(animControllerLeft);
    }

    /**
     * Pulls each toggle's real state from the system before the popup shows, so checked flags
     * match wifi, bluetooth and the other settings; brightness and timeout are then reloaded into
     * their panel.
     */
    public void refreshAction() {
        mController.refreshSoundMode();
        mController.refreshWifi(true);
        mController.refreshBluetooth(true);
        mController.refreshRotate(true);
        mController.refreshLocation(true);
        mController.refreshFlashlight(true);
        mController.refreshAirplane(true);
        refreshBrightness();
    }

    /**
     * Switches the popup page. mLastType is always set to the page being left. For grid pages
     * actionListCurrent is refilled, so click positions map to the new grid. reset true sets
     * visibility directly; false animates from the current page using the stored cell index as
     * origin. Brightness and sound don't touch actionListCurrent, so it keeps the page they were
     * opened from.
     */
    public void setListViewDisplay(int type, boolean reset, int index) {
        mLastType = mCurrentType;
        switch (type) {
            case TYPE_MAIN:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListMain);
                if (reset) {
                    gvMain.setVisibility(View.VISIBLE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    // Animated return to main from whichever sub-page is current; if main is
                    // already current, nothing animates.
                    if (mCurrentType == TYPE_FAVOR) {
                        ViewAnimationUtil.setViewScaleOut(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == TYPE_SETTING) {
                        ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexSetting);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == TYPE_BRIGHTNESS) {
                        ViewAnimationUtil.setViewScaleOut(vBrightness, displayAnim, indexBrightness);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexBrightness);
                    } else if (mCurrentType == TYPE_SOUND) {
                        ViewAnimationUtil.setViewScaleOut(vSoundDetails, displayAnim, indexSound);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexSound);
                    }
                }
                mCurrentType = TYPE_MAIN;
                break;
            case TYPE_SETTING:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListSetting);
                if (reset) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.VISIBLE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    // Moving into settings only animates from main, brightness or sound; from
                    // favourites no branch matches, and only the list and type change.
                    if (mCurrentType == TYPE_MAIN) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexSetting);
                        ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == TYPE_BRIGHTNESS) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexBrightness);
                        ViewAnimationUtil.setViewScaleOut(vBrightness, displayAnim, indexBrightness);
                    } else if (mCurrentType == TYPE_SOUND) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexSound);
                        ViewAnimationUtil.setViewScaleOut(vSoundDetails, displayAnim, indexSound);
                    }
                }
                mCurrentType = TYPE_SETTING;
                break;
            case TYPE_FAVOR:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListFavor);
                if (reset) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.VISIBLE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    // Favourites animate in from main or settings; both use indexFavor as the
                    // origin.
                    if (mCurrentType == TYPE_MAIN) {
                        ViewAnimationUtil.setViewScaleIn(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == TYPE_SETTING) {
                        ViewAnimationUtil.setViewScaleIn(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexFavor);
                    }
                }
                mCurrentType = TYPE_FAVOR;
                break;
            case TYPE_BRIGHTNESS:
                // With reset true nothing is hidden or shown, so only mCurrentType changes; the
                // animation source is mLastType, which at this point holds the page just left.
                if (reset) {
                } else {
                    switch (mLastType) {
                        case TYPE_MAIN:
                            ViewAnimationUtil.setViewScaleIn(vBrightness, displayAnim, indexBrightness);
                            ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexBrightness);
                            break;
                        case TYPE_SETTING:
                            ViewAnimationUtil.setViewScaleIn(vBrightness, displayAnim, indexBrightness);
                            ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexBrightness);
                        case TYPE_FAVOR:
                            break;
                    }
                }
                mCurrentType = TYPE_BRIGHTNESS;
                break;
            case TYPE_SOUND:
                // Current volumes are loaded into the seek bars before the sound panel appears.
                refreshSound();
                if (reset) {
                } else {
                    switch (mLastType) {
                        case TYPE_MAIN:
                            ViewAnimationUtil.setViewScaleIn(vSoundDetails, displayAnim, indexSound);
                            ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexSound);
                            break;
                        case TYPE_SETTING:
                            ViewAnimationUtil.setViewScaleIn(vSoundDetails, displayAnim, indexSound);
                            ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexSound);
                        case TYPE_FAVOR:
                            break;
                    }
                }
                mCurrentType = TYPE_SOUND;
                break;
        }
    }

    /**
     * Cancels any pending hideRunnable before posting it again, so repeated calls push the
     * 2-second delay back instead of queuing several runs.
     */
    public void hide() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2000);
    }

    /**
     * Copies actionItem's checked flag onto every item that ActionItem.equals matches, in the
     * setting and main lists, then redraws both grids; favourites are not updated.
     */
    public void refreshAll(ActionItem actionItem) {
        for (
                ActionItem action : actionListSetting) {
            if (action != null) {
                Log.e("TEST", "refresh setting " + action.getName() + " " + action.isChecked());
                if (action.equals(actionItem))
                    action.setChecked(actionItem.isChecked());
            }
        }
        for (
                ActionItem action : actionListMain) {
            if (action != null) {
                Log.e("TEST", "refresh main " + action.getName() + " " + action.isChecked());
                if (action.equals(actionItem))
                    action.setChecked(actionItem.isChecked());
            }
        }
        if (adapterMain != null)
            adapterMain.notifyDataSetChanged();
        if (adapterSetting != null)
            adapterSetting.notifyDataSetChanged();
    }

    /**
     * Assumes initPopup has already created both adapters.
     */
    public void adapterDataSetChanged() {
        adapterMain.notifyDataSetChanged();
        adapterSetting.notifyDataSetChanged();
    }
    // Brightness control

    private SeekBar sbBrightness;
    private SeekBar sbSoundRingtone, sbSoundMedia, sbSoundAlarm, sbSoundCall;
    private SeekBar sbScreenTimeout;
    private int indexBrightness;
    private TextView tvScreenTimeout;
    private CheckBox cbAutoBright;
    private boolean mAutomaticBrightAvailable;
    private int mOldBrightness, mOldBrightAutomatic, mOldScreenTimeout;

    /**
     * Binds the brightness panel widgets. Brightness progress spans 0..255, and timeout progress
     * is an index into the table in setScreenTimeout and refreshBrightness.
     */
    public void initBrightness() {
        sbBrightness = vBrightness.findViewById(R.id.main_popup_bright_control_sblevel);
        sbScreenTimeout = vBrightness.findViewById(R.id.main_popup_bright_control_sbtimeout);
        cbAutoBright = vBrightness.findViewById(R.id.main_popup_bright_control_cbauto);

        sbBrightness.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
        tvScreenTimeout = vBrightness.findViewById(R.id.main_popup_bright_control_tv_timeout);
        // Set true here and nowhere else in the class, so the auto checkbox is wired and
        // refreshBrightness never hides it.
        mAutomaticBrightAvailable = true;
        sbBrightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbScreenTimeout.setOnSeekBarChangeListener(onSeekBarChangeListener);
        if (mAutomaticBrightAvailable) {
            cbAutoBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Mode 1 is automatic brightness and 0 manual. refreshBrightness calling
                    // setChecked also fires this listener when the state changes, writing the mode
                    // back.
                    if (isChecked) {
                        setBrightMode(1);
                    } else {
                        setBrightMode(0);
                    }
                }
            });
        }
    }

    /**
     * Each seek bar's max is the stream's maximum from the sound controller, so progress is the
     * stream volume index itself.
     */
    public void initSound() {
        sbSoundRingtone = vSoundDetails.findViewById(R.id.main_popup_sound_sb_ring);
        sbSoundMedia = vSoundDetails.findViewById(R.id.main_popup_sound_sb_media);
        sbSoundAlarm = vSoundDetails.findViewById(R.id.main_popup_sound_sb_alarm);
        sbSoundCall = vSoundDetails.findViewById(R.id.main_popup_sound_sb_call);
        sbSoundRingtone.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_RING));
        sbSoundMedia.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_ALARM));
        sbSoundCall.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_VOICE_CALL));
        sbSoundRingtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundMedia.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundAlarm.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundCall.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Brightness is applied on every change, including setProgress calls from refreshBrightness,
     * because fromUser is not checked, so opening the popup writes the current value back. Timeout
     * updates only its label while dragging and writes on release. Volumes apply only on release,
     * and only ring volume goes through the do-not-disturb check.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sblevel:
                    setBrightness(progress + MINIMUM_BACKLIGHT);
                    break;
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(seekBar.getProgress(), false);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(seekBar.getProgress(), true);
                    break;
                case R.id.main_popup_sound_sb_ring:
                    if (checkDisturbPermission()) {
                        mController.getSoundModeController().setSound(AudioManager.STREAM_RING, seekBar.getProgress());
                    }
                    break;
                case R.id.main_popup_sound_sb_media:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_MUSIC, seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_alarm:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_ALARM, seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_call:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress());
                    break;
            }
        }
    };

    /**
     * Reads brightness and timeout together. If either is missing, brightness falls back to 255
     * and the timeout keeps its previous value. Timeout ms maps to a seek index: 60000 gives 2,
     * and any value not in the table shows as index 0 (15 sec).
     */
    public void refreshBrightness() {
        try {
            mOldBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            mOldScreenTimeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            mOldBrightness = 255;
        }
        sbBrightness.setProgress(mOldBrightness - MINIMUM_BACKLIGHT);

        int timeoutIndex;
        switch (mOldScreenTimeout) {
            case 15000:
                timeoutIndex = 0;
                break;
            case 30000:
                timeoutIndex = 1;
                break;
            case 60000:
                timeoutIndex = 2;
                break;
            case 120000:
                timeoutIndex = 3;
                break;
            case 300000:
                timeoutIndex = 4;
                break;
            case 600000:
                timeoutIndex = 5;
                break;
            case 1800000:
                timeoutIndex = 6;
                break;
            default:
                timeoutIndex = 0;
                break;
        }
        sbScreenTimeout.setProgress(timeoutIndex);

        if (mAutomaticBrightAvailable) {
            try {
                mOldBrightAutomatic = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                mOldBrightAutomatic = 0;
            }
            // Any nonzero brightness mode counts as automatic.
            cbAutoBright.setChecked(mOldBrightAutomatic == 0 ? false : true);
        } else {
            cbAutoBright.setVisibility(View.GONE);
        }
    }

    public void refreshSound() {
        sbSoundRingtone.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_RING));
        sbSoundMedia.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_ALARM));
        sbSoundCall.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_VOICE_CALL));
    }


    /**
     * In automatic mode the manual slider is disabled, since the system sets brightness itself.
     */
    private void setBrightMode(int brightMode) {
        if (brightMode == 1) {
            sbBrightness.setEnabled(false);
        } else {
            sbBrightness.setEnabled(true);
        }
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, brightMode);
    }

    private void setBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Maps index 0..6 to a timeout in ms and a label: index 3 gives 120000 ms and 2 min. An index
     * outside 0..6 gives -1 and a blank label. With isEnd false only the label changes; true
     * writes t to SCREEN_OFF_TIMEOUT.
     */
    private void setScreenTimeout(int index, boolean isEnd) {
        int t;
        switch (index) {
            case 0:
                t = 15000;
                tvScreenTimeout.setText("15 sec");
                break;
            case 1:
                t = 30000;
                tvScreenTimeout.setText("30 sec");
                break;
            case 2:
                t = 60000;
                tvScreenTimeout.setText("1 min");
                break;
            case 3:
                t = 120000;
                tvScreenTimeout.setText("2 min");
                break;
            case 4:
                t = 300000;
                tvScreenTimeout.setText("5 min");
                break;
            case 5:
                t = 600000;
                tvScreenTimeout.setText("10 min");
                break;
            case 6:
                t = 1800000;
                tvScreenTimeout.setText("30 min");
                break;
            default:
                t = -1;
                tvScreenTimeout.setText("");
                break;
        }

        if (isEnd)
            Settings
                    .System
                    .putInt(
                            getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, t);
    }


    /**
     * Swiping the app's task away schedules a restart of this service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        restartService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        restartService();
    }

    /**
     * Every trim level, including ones sent while the app is merely in the background, schedules a
     * restart.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        restartService();
    }

    /**
     * Opens the accessibility settings and shows a long toast asking the user to turn the service
     * on.
     */
    private void gotoAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastUtil.show(this, "Turn on accessibility for Assistive Touch " + " to use this function", Toast.LENGTH_LONG);
    }


    /**
     * Private helper, not the AccessibilityService method: this class is a plain Service, so it
     * forwards to the static NavigationService.instance once isAccessibilityEnabled confirms the
     * service is listed. A missing instance sends the user to settings; any exception shows a Not
     * support toast.
     */
    @TargetApi(16)
    private void performGlobalAction(int globalAction) {
        if (!isAccessibilityEnabled()) {
            gotoAccessibility();
        } else {
            if (NavigationService.instance == null) {
                gotoAccessibility();
            } else {
                try {
                    NavigationService.instance.performGlobalAction(globalAction);
                } catch (Exception e) {
                    ToastUtil.show(this, "Not support", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * True only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains the fixed component name below, compared
     * case-insensitively. A missing enabled setting leaves 0 and returns false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = "com.att.assistivetouch2/com.att.assistivetouch2.service.NavigationService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');


        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    /**
     * Runs the action code bound to a gesture; codes with no case do nothing. 1026 opens the
     * popup, and 1027 hides the icon and overlay and posts the hidden-icon notification, whose tap
     * opens ShowIconActivity. Unlike the grid handler, flashlight refresh and clean ram pass true
     * here.
     */
    private void doAction(int gestureAction) {
        switch (gestureAction) {
            case 1026:
                showPopup();
                break;
            case 1018:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1022:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1020:
                popupTouch.dismiss();
                Intent launchAppIntent = new Intent(LorneRexService.this, AllAppActivity.class);
                launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchAppIntent.putExtra("lauch_app", true);
                startActivity(launchAppIntent);
                break;
            case 1028:
                // Opens the still-image camera directly with no permission check and without
                // dismissing the popup.
                Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 1009:
                // Clean ram
                mController.getClearRamController().cleanRam(true);
                break;
            case 1000:
                popupTouch.dismiss();
                mController.getHomePressController().handleHomePress();
                break;
            case 1027:
                destroyView();
                startForeground(101, notificationHide);
                break;
            case 1002:
                popupTouch.dismiss();
                new LockScreenController(this).handleClickLockScreen();
                break;
            case 1021:
                if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popupTouch.dismiss();
                    Intent screenShotIntent = new Intent(this, ScreenShotActivity.class);
                    screenShotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(screenShotIntent);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 1010:
                if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    if (!mController.getFlashlightController().isFlashOn()) {
                        mController.getFlashlightController().setFlashlight(true);
                    } else {
                        mController.getFlashlightController().setFlashlight(false);
                    }
                    mController.refreshFlashlight(true);

                } else {
                    requestPermission(Manifest.permission.CAMERA);
                }
                break;
        }
    }

    /**
     * Builds the ongoing, minimum-priority notification and replaces its content with a custom
     * RemoteViews layout. The boost and show-icon buttons open PhoneBoostActivity and
     * ShowIconActivity; the main area opens MainActivity when the icon is on screen, or
     * ShowIconActivity when it is hidden.
     */
    private Notification getNotification(boolean isOnScreen) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by several PendingIntents here, but they target different
        // activities, so the system keeps them as separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent showIconIntent = new Intent(this, ShowIconActivity.class);
        showIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showIconPendingIntent = PendingIntent.getActivity(this, 0,
                showIconIntent, 0);

        Intent clearRamIntent = new Intent(this, PhoneBoostActivity.class);
        PendingIntent clearRamPendingIntent = PendingIntent.getActivity(this, 0,
                clearRamIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name) + " is running")
                .setTicker(getResources().getString(R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false)).setOngoing(true);
        if (!isOnScreen) {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " in here")
                    .setContentText("Click here back to screen")
                    .setTicker(getResources().getString(R.string.app_name) + " in here");
        }
        final RemoteViews showIconRemote = new RemoteViews(getPackageName(),  R.layout.custom_notification);
        showIconRemote.setOnClickPendingIntent(R.id.notification_layout_boost_container, clearRamPendingIntent);
        showIconRemote.setOnClickPendingIntent(R.id.notification_layout_show_icon_container, showIconPendingIntent);

        if (isOnScreen) {
            showIconRemote.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
            showIconRemote.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
            showIconRemote.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        } else {
            showIconRemote.setOnClickPendingIntent(R.id.notification_layout_main_container, showIconPendingIntent);
            showIconRemote.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name) + " in here");
            showIconRemote.setTextViewText(R.id.notification_layout_tv_second, "Tap here back to screen");
        }

        // Oreo and later drop notifications without a channel, so the channel is created and set
        // before build.
        if (PermissionUtil.isOreoOrLater()) {
            AppUtils.createChanelID(this);
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        // Assigned after build, so the custom layout replaces the builder's standard content view.
        notification.contentView = showIconRemote;
        return notification;
    }

    /**
     * Schedules a one-shot PendingIntent that starts this service again one second of elapsed time
     * later. ELAPSED_REALTIME doesn't wake the device, so while it sleeps the restart waits until
     * the next wake.
     */
    private void restartService() {
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        // Setting the package keeps the restart intent pointed at this app's own service.
        intent.setPackage(getPackageName());
        //        Creating a pending intent and wrapping our intent
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                pendingIntent);
    }
}
