/*
 * Runs a foreground service that keeps a small navigation bar floating over other apps on the
 * right, left or bottom screen edge, folded down to a thin handle until it is swiped open.
 * onCreate inflates the bar once and gives each part the same kind of swipe listener. Each
 * onStartCommand reads the stored settings, sizes the handle and bar, and adds the view through
 * FloatingViewManager. Taps on the three buttons become back, home or recents, and long presses
 * run stored action codes, both through triggerAction, which passes system actions to the
 * NavigationService accessibility instance or opens accessibility settings. A delayed task on the
 * shared handler folds the bar after the configured number of seconds, and each swipe, tap or long
 * press restarts that countdown.
 */
package com.att.assistivetouch2.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.ColorUtils;

import com.base.app.data.ActionStore;
import com.base.app.data.ActionTarget;
import com.lornerex.view.floatingview.FloatingViewListener;
import com.lornerex.view.floatingview.FloatingViewManager;
import c.b.a.e.PreferenceStore;
import c.b.a.h.LanguageTable;
import com.base.app.util.PermissionUtil;
import com.base.app.util.ToastUtil;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.HideIconActivity;
import com.att.assistivetouch2.activities.ScreenShotActivity;
import com.att.assistivetouch2.activities.ShowIconActivity;
import com.att.assistivetouch2.activities.SplashActivity;
import com.att.assistivetouch2.datamodel.OnSwipeTouchListener;
import com.att.assistivetouch2.floatingview.FloatingView;
import com.lornerex.service.PlugInControlReceiver;

public class MainService extends Service implements FloatingViewListener {
    public static String NAV_BAR_TAG = "NavBarService";
    /**
     * Supplies the ActionTarget that triggerAction uses to launch the app stored for action code
     * 1019.
     */
    public ActionStore actionStore;
    /**
     * One package name and one activity name for each of the back, home and recent buttons, filled
     * by loadPreferences and read only by triggerAction for code 1019.
     */
    public String pkgAppHome, atcAppHome, pkgAppBack, atcAppBack, pkgAppRecent, atcAppRecent;
    /**
     * Folds the bar when it fires; applyAutoHide posts and cancels it on handler, so only one
     * pending run exists at a time.
     */
    public Runnable autoHideTask;
    /**
     * Edge the bar sits on: 2 uses the right-side animations and gravity, 1 the left ones and 0
     * the bottom ones; read from preferences in onStartCommand.
     */
    public int barPosition;
    public int color;
    /**
     * Action codes for long presses, passed to triggerAction together with a button index of 2
     * (down), 1 (up) or 3 (left).
     */
    public int actionDown, actionUp, actionLeft;
    public Notification notification;
    public WindowManager windowManager;
    public boolean vibration = true;
    public Vibrator vibrator;
    /**
     * opacity is read as a percentage and rescaled in place to a 0..255 alpha in onStartCommand;
     * width, height and margin are percentages of screen and button size.
     */
    public int opacity, floatingHeight, floatingWidth, floatingMargin;
    public DisplayMetrics displayMetrics;
    /**
     * Seconds before the bar folds itself; applyAutoHide treats 0 as no auto-hide.
     */
    public int timeOut;
    /**
     * hideActivation clears the handle image, leaving an empty touch area; swapButton exchanges
     * the outer buttons' icons, tap actions and long-press actions.
     */
    public boolean hideActivation, swapButton;
    public Handler handler;
    public FloatingView floatingView;
    public ViewGroup rootView;
    public FrameLayout navContainer1, navContainer2, navContainer3;
    public ImageView navIcon1, navIcon2, navIcon3, floatingIcon;
    public LinearLayout navBarContainer;
    public Animation showRightAnim, showLeftAnim, showBottomAnim;
    public Animation hideRightAnim, hideLeftAnim, hideBottomAnim;
    public FloatingViewManager floatingViewManager;
    public FloatingViewManager.Options floatingOptions;
    /**
     * Shared end-of-fold listener: animateBar attaches it to all three hide animations when
     * folding, so after a hide animation ends the bar goes away and the handle slides back in.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Runs when the bar's hide animation ends; it swaps visibility so the bar (GONE) and the
        // handle (VISIBLE) never show at the same time, then plays the show animation for the
        // current edge.
        @Override
        public void onAnimationEnd(Animation animation) {
            navBarContainer.setVisibility(View.GONE);
            floatingIcon.setVisibility(View.VISIBLE);
            // Only positions 0, 1 and 2 get a slide-in here; any other position leaves the handle
            // visible without animation.
            if (barPosition == 2) {
                floatingIcon.startAnimation(showRightAnim);
            } else if (barPosition == 1) {
                floatingIcon.startAnimation(showLeftAnim);
            } else if (barPosition == 0) {
                floatingIcon.startAnimation(showBottomAnim);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Builds the views and helpers once; per-start settings and layout are applied later in
     * onStartCommand, which depends on the fields set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        actionStore = ActionStore.getInstance(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        handler = new Handler();
        // The auto-hide run catches every exception so a fold attempt on a view that is no longer
        // in a usable state cannot crash the handler's thread.
        autoHideTask = new Runnable() {
            @Override
            public void run() {
                try {
                    animateBar(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The notification must exist before onStartCommand, which passes it to startForeground on
        // every start.
        initNotification();
        loadAnimations();
        // Inflated with no parent; the layout params read later are cast to FrameLayout and
        // RelativeLayout types, so the XML must keep the handle in a FrameLayout and the bar in a
        // RelativeLayout.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.nav_bar_layout, null, false);
        floatingIcon = rootView.findViewById(R.id.floatingview_icon);
        navIcon1 = rootView.findViewById(R.id.nav_iv_1);
        navIcon2 = rootView.findViewById(R.id.nav_iv_2);
        navIcon3 = rootView.findViewById(R.id.nav_iv_3);
        navContainer1 = rootView.findViewById(R.id.nav_iv_1_container);
        navContainer2 = rootView.findViewById(R.id.nav_iv_2_container);
        navContainer3 = rootView.findViewById(R.id.nav_iv_3_container);
        navBarContainer = rootView.findViewById(R.id.nav_bar_container);
        // Starts folded: only the handle is visible until animateBar opens the bar.
        navBarContainer.setVisibility(View.GONE);
        floatingView = new FloatingView(this);
        floatingView.addView(rootView);
        // The outer view and each button and bar container all get a listener, so a swipe is
        // caught wherever it starts; each listener checks its own view's id for taps.
        setSwipeListener(floatingView);
        setSwipeListener(navContainer1);
        setSwipeListener(navContainer2);
        setSwipeListener(navContainer3);
        setSwipeListener(navBarContainer);
        // This service is also the listener the manager calls back through onFinishFloatingView.
        floatingViewManager = new FloatingViewManager(this, this);
        floatingOptions = new FloatingViewManager.Options();
        floatingOptions.shape = 1.4142f;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        PermissionUtil.setWindowManager(windowManager);


        // Missing overlay permission only opens SplashActivity; setup carries on, and
        // onStartCommand then stops the service if the permission is still missing.
        if (!PermissionUtil.canDrawOverlays(this)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Without write-settings permission onCreate returns here, so displayMetrics stays null
        // and the power receiver is not registered; onStartCommand checks the same permission
        // before it uses either.
        if (!PermissionUtil.canWriteSettings(this)) {
            return;
        }

        // Screen size is captured once; rotation or display changes after creation do not update
        // it.
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registers the shared receiver instance for charger plug and unplug, which onDestroy
        // unregisters.
        registerReceiver(PlugInControlReceiver.getInstance(), intentFilter);



    }

    /**
     * Returning null means the service is only started, never bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the floating view off the window before the manager reference is dropped.
        releaseController();
        floatingViewManager = null;
        try {
            // Wrapped because the receiver was never registered when onCreate returned early, and
            // unregistering it would then throw.
            unregisterReceiver(PlugInControlReceiver.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every start request; the intent's action chooses between stopping, reloading the
     * action settings, or a full rebuild of the bar's layout.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as after a sticky restart, counts as a request to show the bar.
        boolean isShowIconAfterAddIcon = true;
        if (intent != null) {
            isShowIconAfterAddIcon = intent.getBooleanExtra("is_show_icon", true);
        }
        // Called before any action check, so every path, including the two that stop the service,
        // first enters the foreground with the notification built in onCreate.
        startForeground(105, this.notification);
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.stopforeground")) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }
        // The update action only reloads action codes and app targets; size, color and position
        // stay as they are until a full start.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.updatedata")) {
            loadPreferences();
            return START_STICKY;
        }
        // Both permissions are needed to draw the bar and to take this path; without them the
        // service stops instead of adding a view.
        if (!PermissionUtil.canWriteSettings(this) || !PermissionUtil.canDrawOverlays(this)) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }
        // If adding fails, for example because a view is still attached from an earlier start, all
        // views are removed and the add is retried once; a second failure goes up to the caller.
        try {
            floatingViewManager.addViewToWindow(floatingView, floatingOptions);
            floatingView.setScale(1f);
        } catch (Exception e) {
            e.printStackTrace();
            floatingViewManager.removeAllViewToWindow();
            floatingViewManager.addViewToWindow(floatingView, floatingOptions);
            floatingView.setScale(1f);
        }

        // attachNavBar only makes sure windowManager is set; the view was already added just
        // above.
        attachNavBar();
        // Default of 5 seconds, posted as 5000 ms by applyAutoHide.
        this.timeOut = PreferenceStore.getInstance(this).getInt("time_out", 5);
        applyAutoHide(timeOut);
        this.hideActivation = PreferenceStore.getInstance(this).getBoolean("hide_activation", false);
        this.swapButton = PreferenceStore.getInstance(this).getBoolean("SWAP_BUTTON", false);
        boolean isTransparent = PreferenceStore.getInstance(this).getBoolean("shadow", true);
        this.vibration = PreferenceStore.getInstance(this).getBoolean("vibration", true);
        int intensity = PreferenceStore.getInstance(this).getInt("vibration_strength", 50);
        this.floatingWidth = PreferenceStore.getInstance(this).getInt("floatingview_width", 50);
        this.floatingHeight = PreferenceStore.getInstance(this).getInt("floatingview_height", 50);
        this.floatingMargin = PreferenceStore.getInstance(this).getInt("floatingview_margin", 5);
        this.color = PreferenceStore.getInstance(this).getInt("color", LanguageTable.DEFAULT_COLOR);
        this.opacity = PreferenceStore.getInstance(this).getInt("floatingview_opacity", 80);
        // Refreshes the long-press codes and app targets so a full start also picks up changed
        // actions.
        loadPreferences();
        // The stored opacity is a percentage; keep it as an alpha value from here on
        opacity = opacity * 255 / 100;
        // Example: color with opacity 80 gives alpha 80*255/100 = 204, so the bar is drawn at that
        // alpha over the stored color.
        int updatedColor = ColorUtils.setAlphaComponent(this.color, opacity);

        barPosition = PreferenceStore.getInstance(this).getInt("bar_position", 2);
        // Swapping only exchanges the outer two icons; the middle icon is unchanged, and onClick
        // and onLongClick apply the same swap.
        if (swapButton) {
            navIcon1.setImageResource(R.drawable.ic_recent1_60dp);
            navIcon3.setImageResource(R.drawable.ic_back1_60dp);
        } else {
            navIcon1.setImageResource(R.drawable.ic_back1_60dp);
            navIcon3.setImageResource(R.drawable.ic_recent1_60dp);
        }
        floatingView.applySettings(floatingWidth, floatingHeight, floatingMargin, opacity, barPosition);
        // Scales the button dimension by the height percentage; with a 60 px button and height 50
        // this is 30, so each container gets 30/4 = 7 px padding on every side.
        int iconMarginSize = (int) (getResources().getDimension(R.dimen.chathead_size_h) * (floatingHeight / 100f));
        navContainer1.setPadding(iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4);
        navContainer2.setPadding(iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4);
        navContainer3.setPadding(iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4, iconMarginSize / 4);

        // Side bars run along the screen height and the bottom bar along its width, so this picks
        // the long side for the chosen edge.
        int widthPixels = barPosition == 2 || barPosition == 1 ? displayMetrics.heightPixels : displayMetrics.widthPixels;

        float barButtonSize = getResources().getDimension(R.dimen.chathead_size_h);
        // Example: a 1920 px side with floatingWidth 50 gives widthSize 960; a 60 px button with
        // floatingHeight 50 gives heightSize 30.
        int widthSize = (int) (widthPixels * (floatingWidth / 100f));
        int heightSize = (int) (barButtonSize * (floatingHeight / 100f));
        // Right edge: the handle is a strip heightSize/8 wide (30/8 = 3 px in the example) and
        // widthSize tall, and the bar is heightSize wide and widthSize tall.
        if (barPosition == 2) {
            FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) floatingIcon.getLayoutParams();
            iconLayoutParams.width = heightSize / 8;
            iconLayoutParams.height = widthSize;
            iconLayoutParams.gravity = Gravity.RIGHT;
            iconLayoutParams.setMargins((int) getResources().getDimension(R.dimen.slide_margin), 0, 0, 0);
            if (hideActivation) {
                floatingIcon.setImageDrawable(null);
            } else {
                floatingIcon.setImageResource(R.drawable.cc_bar_right);
            }
            RelativeLayout.LayoutParams navBarLayoutParams = (RelativeLayout.LayoutParams) navBarContainer.getLayoutParams();
            navBarLayoutParams.width = heightSize;
            navBarLayoutParams.height = widthSize;
            navBarLayoutParams.setMargins((int) (getResources().getDimension(R.dimen.slide_margin)), 0, 0, 0);
            // At full width the bar gets a flat color; otherwise it gets the shaped edge drawable,
            // which is tinted further down if it is a GradientDrawable.
            if (floatingWidth == 100) {
                navBarContainer.setBackgroundColor(updatedColor);
            } else {
                navBarContainer.setBackgroundResource(R.drawable.nav_bar_right);
            }
            // The window wraps the bar's width and is fixed to the bar's length, matching the
            // vertical layout.
            floatingView.getWindowLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatingView.getWindowLayoutParams().height = widthSize;
            // Padding of one twelfth of the length at each end, 960/12 = 80 px in the example,
            // keeps the buttons off the ends.
            navBarContainer.setPadding(0, widthSize / 12, 0, widthSize / 12);
            // Opens the bar straight away with vertical button order; the auto-hide posted above
            // folds it again after timeOut seconds.
            animateBar(true, true);
        } else if (barPosition != 1) {
            FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) floatingIcon.getLayoutParams();
            iconLayoutParams.width = widthSize;
            iconLayoutParams.height = heightSize / 8;
            iconLayoutParams.gravity = Gravity.BOTTOM;
            iconLayoutParams.setMargins(0, (int) (getResources().getDimension(R.dimen.slide_margin)), 0, 0);
            if (hideActivation) {
                floatingIcon.setImageDrawable(null);
            } else {
                floatingIcon.setImageResource(R.drawable.cc_bar_bottom);
            }
            RelativeLayout.LayoutParams navBarLayoutParams = (RelativeLayout.LayoutParams) navBarContainer.getLayoutParams();
            navBarLayoutParams.width = widthSize;
            navBarLayoutParams.height = heightSize;
            navBarLayoutParams.setMargins(0, (int) (getResources().getDimension(R.dimen.slide_margin)), 0, 0);
            if (floatingWidth == 100) {
                navBarContainer.setBackgroundColor(updatedColor);
            } else {
                navBarContainer.setBackgroundResource(R.drawable.nav_bar_bottom);
            }
            // For the bottom bar the window width is fixed and the height wraps, the opposite of
            // the side bars.
            floatingView.getWindowLayoutParams().width = widthSize;
            floatingView.getWindowLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;

            navBarContainer.setPadding(widthSize / 12, 0, widthSize / 12, 0);
            // Horizontal button order for the bottom bar.
            animateBar(true, false);
        } else {
            FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) floatingIcon.getLayoutParams();
            iconLayoutParams.width = heightSize / 8;
            iconLayoutParams.height = widthSize;
            iconLayoutParams.gravity = Gravity.LEFT;
            iconLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.slide_margin), 0);
            if (hideActivation) {
                floatingIcon.setImageDrawable(null);
            } else {
                floatingIcon.setImageResource(R.drawable.cc_bar_left);
            }
            RelativeLayout.LayoutParams navBarLayoutParams = (RelativeLayout.LayoutParams) navBarContainer.getLayoutParams();
            navBarLayoutParams.width = heightSize;
            navBarLayoutParams.height = widthSize;
            navBarLayoutParams.setMargins(0, 0, (int) (getResources().getDimension(R.dimen.slide_margin)), 0);
            if (floatingWidth == 100) {
                navBarContainer.setBackgroundColor(updatedColor);
            } else {
                navBarContainer.setBackgroundResource(R.drawable.nav_bar_left);
            }
            floatingView.getWindowLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatingView.getWindowLayoutParams().height = widthSize;
            navBarContainer.setPadding(0, widthSize / 12, 0, widthSize / 12);
            animateBar(true, true);
        }

        // Tints the shaped background with the alpha-adjusted color; a flat background set at full
        // width is not a GradientDrawable and already carries the color.
        if (navBarContainer.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) navBarContainer.getBackground()).setColor(updatedColor);
        }
        // Tints the handle image with the same color; when hideActivation cleared the image there
        // is nothing to tint.
        if (floatingIcon.getDrawable() != null) {
            ((GradientDrawable) floatingIcon.getDrawable()).setColor(updatedColor);
        }

        // With is_show_icon false the layout is still computed, but the bar is then taken off the
        // window.
        if (!isShowIconAfterAddIcon) {
            removeNavBar();
        }

        // The show action also stores that the bar is enabled.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.navbar.action.show")) {
            PreferenceStore.getInstance(this).putBoolean("is_enable", true);
        }
        return START_STICKY;
    }

    /**
     * Builds the ongoing, minimum-priority notification that startForeground needs; tapping it
     * opens SplashActivity, and its two actions open HideIconActivity and ShowIconActivity.
     */
    public final Notification buildNotification() {

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK starts the splash in a fresh task, dropping any activities
        // already on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent showIntent = new Intent(this, ShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showPendingIntent = PendingIntent.getActivity(this, 0, showIntent, 0);

        Intent hideIntent = new Intent(this, HideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hidePendingIntent = PendingIntent.getActivity(this, 0, hideIntent, 0);

        String channelId = "";
        // A notification channel exists only on Oreo and later, so the builder gets the channel id
        // only there.
        if (PermissionUtil.isOreoOrLater()) {
            PermissionUtil.createNotificationChannel(this);
            channelId = "nav_bar_chanel_1";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        // Hide is added first and show second, which sets their order in the notification.
        builder.addAction(new NotificationCompat.Action(0, getString(R.string.str_hide), hidePendingIntent));
        builder.addAction(new NotificationCompat.Action(0, getString(R.string.str_show), showPendingIntent));

        return builder.build();
    }

    /**
     * Opens the system accessibility settings from service context, which needs NEW_TASK, and
     * shows a long toast saying the service must be turned on.
     */
    public final void showAccessibilityPrompt() {
        Intent service = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(service);
        ToastUtil.show(this, "Turn on accessibility for " + getString(R.string.app_name) + " to use this function", 1);
    }

    /**
     * Only fetches the window manager if it is missing; the bar view itself is added through
     * FloatingViewManager in onStartCommand.
     */
    public final void addNavBarViewToWindow(boolean paramWindow) {

        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
    }

    /**
     * Removes the view through the manager first, then directly from the window; the direct
     * removal throws IllegalArgumentException when the view is already gone, which is caught.
     */
    public void removeNavBar() {
        releaseController();
        try {
            windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending fold before posting a new one, so each call restarts the countdown; for
     * example, a timeout of 5 folds the bar 5000 ms after the last call, and 0 only cancels.
     */
    public void applyAutoHide(int timeout) {
        handler.removeCallbacks(autoHideTask);
        if (timeout != 0) {
            handler.postDelayed(autoHideTask, timeout * 1000);
        }
    }

    /**
     * Safe to call twice, as onDestroy does after removeNavBar: a null manager is skipped and a
     * removal error is caught.
     */
    public final void releaseController() {
        try {
            if (floatingViewManager != null) {
                floatingViewManager.removeAllViewToWindow();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads six shared animation objects; animateBar changes their listeners on each call, so each
     * one's end behaviour depends on the last open or fold request.
     */
    public final void loadAnimations() {
        hideRightAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_right);
        showRightAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_right);
        hideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_left);
        showLeftAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_left);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_bottom);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_bottom);
    }

    public final void initNotification() {
        notification = buildNotification();
    }


    public final void attachNavBar() {
        addNavBarViewToWindow(false);
    }

    /**
     * Checks the system's secure settings rather than only NavigationService.instance, so a
     * service the user turned off counts as disabled.
     */
    public boolean isAccessibilityServiceEnabled() {
            String settingValue;
            String name = getPackageName() + "/" + "com.att.assistivetouch2.service.NavigationService";
            int accessibilityEnabled = 0;
            try {
                // When the setting is missing, the value stays 0 and the method returns false.
                accessibilityEnabled = Settings.Secure.getInt(
                        getContentResolver(),
                        android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);

            } catch (Settings.SettingNotFoundException e) {
            }
            // ENABLED_ACCESSIBILITY_SERVICES holds component names separated by colons, each as
            // package/class.
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

            if (accessibilityEnabled == 1) {
                settingValue = Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    colonSplitter.setString(settingValue);
                    while (colonSplitter.hasNext()) {
                        String accessibilityService = colonSplitter.next();
                        // Compared without case against this app's package plus the
                        // NavigationService class name; one match is enough.
                        if (accessibilityService.equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                }
            }

            return false;

    }

    /**
     * Needs both the enabled setting and a live NavigationService instance; if either is missing,
     * the user is sent to accessibility settings instead.
     */
    public final void runGlobalAction(int globalAction) {
        if (isAccessibilityServiceEnabled()) {
            AccessibilityService navigationService = NavigationService.instance;
            if (navigationService != null) {
                try {
                    // Actions the platform does not support can throw; a short toast then replaces
                    // the action.
                    navigationService.performGlobalAction(globalAction);
                } catch (Exception e) {
                    ToastUtil.show(this, "Not support", Toast.LENGTH_SHORT);
                }
                return;
            }
        }
        showAccessibilityPrompt();
    }

    /**
     * Each view gets its own listener; the final view parameter lets onClick and onLongClick tell
     * the three buttons apart by id, while swipes act the same on any view.
     */
    public final void setSwipeListener(final View view) {

        view.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                applyAutoHide(timeOut);
                if (navBarContainer.getVisibility() == View.VISIBLE) {
                    animateBar(false, true);
                } else if (barPosition == 1) {
                    animateBar(true, true);
                } else if (barPosition == 2) {
                    animateBar(false, true);
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                applyAutoHide(timeOut);
                if (navBarContainer.getVisibility() == View.VISIBLE) {
                    animateBar(false, true);
                } else if (barPosition == 2) {
                    animateBar(true, true);
                } else if (barPosition == 1) {
                    animateBar(false, true);
                }
            }

            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                applyAutoHide(timeOut);
                if (navBarContainer.getVisibility() == View.VISIBLE) {
                    animateBar(false, false);
                } else if (barPosition == 0) {
                    animateBar(false, false);
                }
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                applyAutoHide(timeOut);
                if (navBarContainer.getVisibility() == View.VISIBLE) {
                    animateBar(false, false);
                } else if (barPosition == 0) {
                    animateBar(true, false);
                }
            }

            @Override
            public void onClick() {
                super.onClick();
                applyAutoHide(timeOut);
                if (view.getId() == R.id.nav_iv_1_container) {
                    if (swapButton) {
                        triggerAction(0, 1002);
                    } else {
                        triggerAction(0, 1001);
                    }
                } else if (view.getId() == R.id.nav_iv_2_container) {
                    triggerAction(0, 1000);
                } else if (view.getId() == R.id.nav_iv_3_container) {
                    if (swapButton) {
                        triggerAction(0, 1001);
                    } else {
                        triggerAction(0, 1002);
                    }
                }
            }

            @Override
            public void onTouchDown() {
                super.onTouchDown();
                if (!PermissionUtil.canDrawOverlays(MainService.this)) {
                    PermissionUtil.requestRequiredPermission(MainService.this);
                }
            }

            @Override
            public void onLongClick() {
                super.onLongClick();
                applyAutoHide(timeOut);
                if (view.getId() == R.id.nav_iv_1_container) {
                    if (vibration) {
                        vibrator.vibrate(20);
                    }
                    if (swapButton) {
                        triggerAction(3, actionLeft);
                    } else {
                        triggerAction(1, actionUp);
                    }
                } else if (view.getId() == R.id.nav_iv_2_container) {
                    if (vibration) {
                        vibrator.vibrate(20);
                    }
                    triggerAction(2, actionDown);
                } else if (view.getId() == R.id.nav_iv_3_container) {
                    if (vibration) {
                        vibrator.vibrate(20);
                    }
                    if (swapButton) {
                        triggerAction(1, actionUp);
                    } else {
                        triggerAction(3, actionLeft);
                    }
                }
            }

            @Override
            public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                return super.onTouch(touchedView, motionEvent);
            }
        });
    }

    /**
     * The bar is taken off the window by hide and stop alike; the service itself keeps running
     * until the stop action.
     */
    @Override
    public void onFinishFloatingView() {
    }

    /**
     * Only calls the superclass; sizes and metrics from onStartCommand stay unchanged until the
     * next start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opening plays the edge's hide animation on the handle and shows the bar when it ends;
     * folding plays the hide animation on the bar and brings the handle back through
     * animationListener. isVertical only affects opening, where it sets the bar's orientation once
     * the handle has gone.
     */
    public final void animateBar(boolean isOpen, final boolean isVertical) {
        if (isOpen) {
            if (barPosition == 2) {
                // The open listener is attached to the same shared hide animation that folding
                // reuses, which is why the fold path sets its own listener again before starting.
                hideRightAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        floatingIcon.setVisibility(View.GONE);
                        navBarContainer.setVisibility(View.VISIBLE);
                        navBarContainer.startAnimation(showRightAnim);
                        // Orientation is set after the bar becomes visible, in the same callback,
                        // so the first layout pass already uses it.
                        if (isVertical) {
                            navBarContainer.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            navBarContainer.setOrientation(LinearLayout.HORIZONTAL);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                floatingIcon.startAnimation(hideRightAnim);
            } else if (barPosition == 1) {
                hideLeftAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        floatingIcon.setVisibility(View.GONE);
                        navBarContainer.setVisibility(View.VISIBLE);
                        navBarContainer.startAnimation(showLeftAnim);
                        if (isVertical) {
                            navBarContainer.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            navBarContainer.setOrientation(LinearLayout.HORIZONTAL);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                floatingIcon.startAnimation(hideLeftAnim);
            } else if (barPosition == 0) {
                hideBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        floatingIcon.setVisibility(View.GONE);
                        navBarContainer.setVisibility(View.VISIBLE);
                        navBarContainer.startAnimation(showBottomAnim);
                        if (isVertical) {
                            navBarContainer.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            navBarContainer.setOrientation(LinearLayout.HORIZONTAL);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                floatingIcon.startAnimation(hideBottomAnim);
            }
        } else {
            // All three listeners are replaced, not only the current edge's, so no open listener
            // left from an earlier call can run when a fold ends.
            hideRightAnim.setAnimationListener(animationListener);
            hideLeftAnim.setAnimationListener(animationListener);
            hideBottomAnim.setAnimationListener(animationListener);
            // A position other than 0, 1 or 2 starts no animation, so the bar stays as it is.
            if (barPosition == 2) {
                navBarContainer.startAnimation(hideRightAnim);
            } else if (barPosition == 1) {
                navBarContainer.startAnimation(hideLeftAnim);
            } else if (barPosition == 0) {
                navBarContainer.startAnimation(hideBottomAnim);
            }
        }
    }

    /**
     * Runs the stored action code; for 1019 the button (1 back, 2 home, 3 recent) selects the app to launch.
     */
    public final void triggerAction(int button, int action) {
        // Holds the target for code 1019, taken from actionStore before each launch.
        ActionTarget actionTarget;

        // Codes without a case, including the default 1017 that loadPreferences gives unset long
        // presses, do nothing.
        switch (action) {
            case 1019:
                // A 1019 code with a button other than 1, 2 or 3 launches nothing.
                if (button == 1) {
                    actionTarget = actionStore.getTarget();
                    actionTarget.launch(pkgAppBack, atcAppBack);
                } else if (button == 2) {
                    actionTarget = actionStore.getTarget();
                    actionTarget.launch(pkgAppHome, atcAppHome);
                } else if (button == 3) {
                    actionTarget = actionStore.getTarget();
                    actionTarget.launch(pkgAppRecent, atcAppRecent);
                }
                break;
            case 1000:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case 1001:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1002:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1010:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1018:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 1020:
                // Split screen runs only on Nougat and later; on older versions the code does
                // nothing.
                if (PermissionUtil.isNougatOrLater()) {
                    runGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                }
                break;
            case 1013:
                runGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1003:
                // Lock screen is a global action only from Pie on; earlier versions skip it
                // silently.
                if (PermissionUtil.isPieOrLater()) {
                    runGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                }
                break;
            // On Pie and later the screenshot is a global action; earlier, ScreenShotActivity is
            // started when storage write permission is held, otherwise the permission is requested
            // and nothing is captured on this call.
            case 1012:
                if (PermissionUtil.isPieOrLater()) {
                    runGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                } else {
                    if (PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(this, ScreenShotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        PermissionUtil.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case 1015:
                // Folds the bar now, as the auto-hide task would.
                animateBar(false, false);
                break;
        }
    }

    /**
     * Reads only long-press codes and app targets, so it can run alone for the update action
     * without touching the layout.
     */
    public final void loadPreferences() {
        this.actionDown = PreferenceStore.getInstance(this).getInt("action_down", 1017);
        this.actionUp = PreferenceStore.getInstance(this).getInt("action_up", 1017);
        this.actionLeft = PreferenceStore.getInstance(this).getInt("action_left", 1017);
        this.pkgAppHome = PreferenceStore.getInstance(this).getString("pkg_app_home", "");
        this.atcAppHome = PreferenceStore.getInstance(this).getString("atc_app_home", "");
        this.pkgAppBack = PreferenceStore.getInstance(this).getString("pkg_app_back", "");
        this.atcAppBack = PreferenceStore.getInstance(this).getString("atc_app_back", "");
        this.pkgAppRecent = PreferenceStore.getInstance(this).getString("pkg_app_recent", "");
        this.atcAppRecent = PreferenceStore.getInstance(this).getString("atc_app_recent", "");
    }
}
