/*
 * Overlay control that follows a drag, snaps to a screen edge on release, and reports taps and
 * long presses by the third of the control that was touched. dispatchTouchEvent records the
 * gesture at down and turns it into a drag once it leaves the slop. On up it fires a click unless
 * the control moved or a long press already fired. refreshLayout, run on size and configuration
 * changes, derives moveBounds from the display and margin and restores the saved position.
 * snapToEdge and animateMove clamp every goal to those bounds. All paths change the one shared
 * params object and push it with updateViewLayout.
 */
package com.att.assistivetouch2.floatingview;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c.b.a.e.PreferenceStore;
import com.base.app.util.PermissionUtil;

/**
 * Overlay button added straight to the WindowManager. Position lives in params.x/params.y, and the
 * y axis runs opposite to raw screen y (see getYByTouch), so moveBounds.top holds the larger y and
 * moveBounds.bottom the smaller.
 */
public class FloatingView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Waits 1.5 times the system long-press timeout: a 500 ms timeout gives 750 ms.
     */
    public static final int LONG_PRESS_DELAY = (int) (ViewConfiguration.getLongPressTimeout() * 1.5f);
    /**
     * Linear timing for the 100 ms edge slide, so it moves at a constant speed.
     */
    public final TimeInterpolator interpolator;
    /**
     * The one layout object for this window. Every path changes it in place and then pushes it
     * with updateViewLayout.
     */
    public final WindowManager.LayoutParams params;
    public final Rect screenRect;
    public final WindowManager windowManager;
    public Context context;
    /**
     * Read at construction. When set, refreshLayout leaves the status bar out of the top bound.
     */
    public boolean fullscreen;
    /**
     * Tied to the looper of the thread that builds the view; it runs the delayed alpha and layout
     * refresh.
     */
    public Handler handler;

    /**
     * Only stored and returned; no shown code reads it for drawing.
     */
    public float shape;
    /**
     * Read again on every refreshLayout, since the status bar height can change with orientation.
     */
    public int statusBarHeight;
    /**
     * Set once the long-press timer fires; it stops the following ACTION_UP from counting as a
     * click.
     */
    public boolean longPressed;
    /**
     * Raw screen position of the latest event, written before each action is handled; getXByTouch
     * and getYByTouch read it.
     */
    public float rawX;
    public float rawY;
    /**
     * Down time of the current gesture. Move and up events with a different down time are ignored.
     */
    public long downTime;
    /**
     * Gap in pixels kept between the bounds and each screen edge.
     */
    public int overMargin;
    /**
     * Where the finger landed inside the view at ACTION_DOWN, in view-local pixels.
     */
    public float touchX;
    public float touchY;
    /**
     * Written into params.alpha by layoutRunnable and set from updateDisplay's alpha, from 0 to 1.
     */
    public float scale;
    /**
     * The current edge slide, or null after a started one is cancelled.
     */
    public ValueAnimator moveAnimator;
    public Runnable layoutRunnable;
    /**
     * Raw screen position at ACTION_DOWN; the slop test and getYByTouch measure from it.
     */
    public float downRawX;
    public float downRawY;
    /**
     * params.y at ACTION_DOWN, the base that getYByTouch offsets from.
     */
    public int startY;
    public final DisplayMetrics displayMetrics;
    /**
     * 0 for no item, or 1 to 3 for the third that was pressed. A drag resets it to 0.
     */
    public int clickRegion;
    /**
     * True once the finger has left the slop in this gesture; a moved gesture never clicks.
     */
    public boolean moved;
    public OnLongPressListener longPressListener;
    public OnItemClickListener itemClickListener;
    public View.OnTouchListener touchListener;
    public final Runnable longPressRunnable;
    public final Handler longPressHandler;
    public Dialog popup;
    /**
     * Set by snapToEdge. It decides which axis animateMove slides along.
     */
    public int dockSide;
    /**
     * 0 bottom, 1 left, 2 right. It sets the axis for the touch thirds and how refreshLayout
     * restores the position.
     */
    public int dockMode;
    /**
     * Chosen by setMoveDirection; snapToEdge reads it to pick the goal x.
     */
    public int moveDirection;
    /**
     * Integer.MIN_VALUE means no fixed coordinate; any other value in either field forces
     * direction 5.
     */
    public int fixedY = Integer.MIN_VALUE;
    public int fixedX = Integer.MIN_VALUE;
    /**
     * Allowed range for params.x and params.y, rebuilt by refreshLayout.
     */
    public final Rect moveBounds;
    public ImageView settingButton;

    /**
     * Builds the window params and helpers but does not attach the view; setVisible(true) adds it
     * to the WindowManager.
     */
    public FloatingView(Context context) {
        super(context);
        // Starting at 1 keeps the first pushed window alpha fully opaque.
        this.scale = 1.0F;
        this.clickRegion = 0;
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.params = new WindowManager.LayoutParams();
        this.displayMetrics = new DisplayMetrics();
        // A first read of the display size; refreshLayout reads it again whenever the layout
        // changes.
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        // Wraps its content until updateDisplay gives it a fixed pixel size.
        this.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // From Android O on, apps may only draw overlays with TYPE_APPLICATION_OVERLAY, so older
        // systems get the priority phone type instead.
        if (!PermissionUtil.isOreoOrLater()) {
            this.params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            this.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // NOT_FOCUSABLE leaves keyboard focus with the app beneath. NOT_TOUCH_MODAL lets touches
        // outside the view reach other windows. LAYOUT_NO_LIMITS lets the view extend past the
        // screen edges.
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // A translucent pixel format, so the window alpha and transparent pixels blend with what
        // lies below.
        this.params.format = PixelFormat.TRANSLUCENT;
        // With BOTTOM and LEFT gravity, params.x counts from the left edge and params.y from the
        // bottom edge upward, which is why y runs against raw screen y.
        this.params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        this.interpolator = new LinearInterpolator();
        this.moveDirection = 0;
        this.screenRect = new Rect();
        this.moveBounds = new Rect();
        // An initial value; refreshLayout reads it again before building the bounds.
        this.statusBarHeight = PermissionUtil.getStatusBarHeight(this.context);
        // Read once here; later fullscreen changes only reach refreshLayout through its argument.
        this.fullscreen = PermissionUtil.isFullscreen(this.windowManager);
        this.handler = new Handler();
        // Applies scale as window alpha and pushes params. updateViewLayout throws when the view
        // is not attached, so the error is only logged.
        this.layoutRunnable = new Runnable() {
            public void run() {
                try {
                    FloatingView.this.params.alpha = FloatingView.this.scale;
                    FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        this.longPressHandler = new Handler();
        // longPressed is set after the listener runs, so the ACTION_UP that follows sees it and
        // fires no click.
        this.longPressRunnable = new Runnable() {
            public void run() {
                if (FloatingView.this.longPressListener != null) {
                    FloatingView.this.longPressListener.onLongPress(FloatingView.this.clickRegion);
                }
                FloatingView.this.longPressed = true;
            }
        };
        // Registered before the first frame; onPreDraw removes it again on that frame.
        this.getViewTreeObserver().addOnPreDrawListener(this);
        this.setScale(1.0F);
    }

    /**
     * Window x is the raw finger x minus where the finger sits inside the view, so the view does
     * not jump under the finger.
     */
    private int getXByTouch() {
        return (int) (this.rawX - this.touchX);
    }

    /**
     * Raw y grows downward but params.y moves the other way. With startY 500, down at raw 800 and
     * now at raw 830, the result is 470.
     */
    private int getYByTouch() {
        return (int) (this.startY - (this.rawY - this.downRawY));
    }

    /**
     * Clears the reference only for a started animator; one not yet started stays referenced.
     */
    public final void cancelAnimation() {
        if (this.moveAnimator != null && this.moveAnimator.isStarted()) {
            this.moveAnimator.cancel();
            this.moveAnimator = null;
        }

    }

    /**
     * Goal x is held between moveBounds.left and moveBounds.right, and goal y between
     * moveBounds.bottom and moveBounds.top. On exit the touch state and moved flag are cleared, so
     * a later snap starts fresh.
     */
    public final void animateMove(int currentX, int currentY, int goalX, int goalY, boolean withAnimation) {
        // With left 10 and right 950, a goal x of -40 becomes 10 and a goal of 1200 becomes 950.
        goalX = Math.min(Math.max(this.moveBounds.left, goalX), this.moveBounds.right);
        // bottom is the smaller y, so it is the lower limit: with bottom 10 and top 1730, a goal
        // of 2000 becomes 1730.
        goalY = Math.min(Math.max(this.moveBounds.bottom, goalY), this.moveBounds.top);
        // Without animation, the window is only updated when the goal differs from the current
        // params.
        if (withAnimation) {
            // Only one axis animates. Docks 3 and 4 slide along y with x set at once; every other
            // dock slides along x with y set at once.
            if (this.dockSide != 3 && this.dockSide != 4) {
                this.params.y = goalY;
                // Starts from the finger's x passed in, not from params.x, so the slide continues
                // from where the drag ended.
                this.moveAnimator = ValueAnimator.ofInt(currentX, goalX);
                this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        FloatingView.this.params.x = (Integer) valueAnimator.getAnimatedValue();

                        // A frame that arrives after the view has left the window is skipped
                        // instead of stopping the animation.
                        try {
                            FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.params);
                        } catch (IllegalArgumentException ignored) {
                        }

                    }
                });
            } else {
                this.params.x = goalX;
                this.moveAnimator = ValueAnimator.ofInt(currentY, goalY);
                this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        FloatingView.this.params.y = (Integer) valueAnimator.getAnimatedValue();

                        try {
                            FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.params);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            }

            // 100 ms linear slide. The end listener is added after start(), which still takes
            // effect because the animation ends on a later frame.
            this.moveAnimator.setDuration(100L);
            this.moveAnimator.setInterpolator(this.interpolator);
            this.moveAnimator.start();
            this.moveAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // The alpha and layout refresh runs 500 ms after the slide settles.
                    FloatingView.this.scheduleLayoutUpdate();
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else if (this.params.x != goalX || this.params.y != goalY) {
            this.params.x = goalX;
            this.params.y = goalY;
            this.windowManager.updateViewLayout(this, this.params);
        }

        this.touchX = this.touchY = 0.0F;
        this.downRawY = this.downRawX = 0.0F;
        this.moved = false;
    }

    /**
     * Picks a dock side and goal from the current finger position, then moves there.
     */
    public final void snapToEdge(boolean withAnimation) {
        // Both values rebuild the position from the current gesture's touch state, which
        // animateMove clears. The only shown caller checks moved first, so that state still
        // belongs to the drag.
        int x = this.getXByTouch();
        int y = this.getYByTouch();

        int goalX;
        int goalY;
        // With direction 0, y picks the outcome. Within one view height of the bottom bound it is
        // dock 3 with x kept. In the middle band it is dock 2 with y kept and the nearer side
        // chosen. Otherwise it is dock 4 at moveBounds.top with x kept.
        if (this.moveDirection == 0) {
            // The default for dock 3; the other two branches overwrite it.
            goalY = this.moveBounds.bottom;
            // With bottom 10 and a view height of 200, any y under 210 docks to the bottom.
            if (y < this.moveBounds.bottom + this.getHeight()) {
                this.dockSide = 3;
                goalX = x;
            } else if (y <= this.moveBounds.top - this.getHeight()) {
                int center = (this.displayMetrics.widthPixels - this.getWidth()) / 2;
                this.dockSide = 2;
                // Width 1080 and view 120 give a center of 480; x 500 snaps right.
                if (x > center) {
                    goalX = this.moveBounds.right;
                } else {
                    goalX = this.moveBounds.left;
                }
                goalY = y;
            } else {
                this.dockSide = 4;
                goalY = this.moveBounds.top;
                goalX = x;
            }
        } else {
            // Direction 1 forces the left bound and 2 the right; any other value, including 5,
            // keeps x. y always follows the finger.
            if (this.moveDirection == 1) {
                goalX = this.moveBounds.left;
            } else if (this.moveDirection == 2) {
                goalX = this.moveBounds.right;
            } else {
                goalX = x;
            }
            goalY = y;
        }

        // Slides from the finger's position rather than from params, so the jump at release is not
        // visible.
        this.animateMove(x, y, goalX, goalY, withAnimation);
    }

    /**
     * Removing the pending run first means repeated calls collapse into one run, 500 ms after the
     * last call.
     */
    public void scheduleLayoutUpdate() {
        this.handler.removeCallbacks(this.layoutRunnable);
        this.handler.postDelayed(this.layoutRunnable, 500L);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While hidden, every touch is swallowed and no state changes.
        if (this.getVisibility() != View.VISIBLE) {
            return true;
        } else {
            // Recorded for every visible event before the action is handled, so the position
            // helpers see the latest finger.
            this.rawX = event.getRawX();
            this.rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downRawX = this.rawX;
                    this.downRawY = this.rawY;
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    // The drag measures its y from here, so the view keeps its place under the
                    // finger.
                    this.startY = this.params.y;
                    this.moved = false;
                    this.longPressed = false;
                    // Restarts the long-press timer for each new gesture so a stale one cannot
                    // fire.
                    this.longPressHandler.removeCallbacks(this.longPressRunnable);
                    // LONG_PRESS_DELAY is 1.5 times the system timeout, so a long press here takes
                    // longer than an ordinary one.
                    this.longPressHandler.postDelayed(this.longPressRunnable, LONG_PRESS_DELAY);
                    this.downTime = event.getDownTime();
                    // The view is split into thirds along its dock axis to tell which item was pressed.
                    switch (this.dockMode) {
                        case 0:
                            // For a 150 px wide view, x above 100 is region 3, below 50 is region
                            // 1, otherwise region 2. Other dock modes keep the previous region.
                            if (this.touchX > this.getMeasuredWidth() * 2 / 3) {
                                this.clickRegion = 3;
                            } else if (this.touchX < this.getMeasuredWidth() / 3) {
                                this.clickRegion = 1;
                            } else {
                                this.clickRegion = 2;
                            }
                            break;
                        case 1:
                        case 2:
                            // Side docks stand upright, so the thirds run top to bottom: region 1
                            // is the top third and region 3 the bottom.
                            if (this.touchY > this.getMeasuredHeight() * 2 / 3) {
                                this.clickRegion = 3;
                            } else if (this.touchY < this.getMeasuredHeight() / 3) {
                                this.clickRegion = 1;
                            } else {
                                this.clickRegion = 2;
                            }
                            break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The long-press timer is only cancelled once a drag has already started.
                    if (this.moved) {
                        // The first move past the slop sets moved but leaves the timer running;
                        // the next move cancels it.
                        this.longPressed = false;
                        this.longPressHandler.removeCallbacks(this.longPressRunnable);
                    }
                    // Events from a gesture other than the one recorded at ACTION_DOWN are
                    // dropped.
                    if (this.downTime != event.getDownTime()) {
                        return true;
                    } else {
                        // Moves below 8dp do not start a drag.
                        float slop = this.displayMetrics.density * 8.0F;
                        // At density 2.0 the slop is 16 px. Once moved is set, the slop no longer
                        // applies to later moves.
                        if (!this.moved && Math.abs(this.rawX - this.downRawX) < slop && Math.abs(this.rawY - this.downRawY) < slop) {
                            return true;
                        }
                        // Only a drag clears the region; a move inside the slop keeps the pressed item.
                        this.clickRegion = 0;
                        this.moved = true;
                        break;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.e("NavBar_FV", "MotionEvent.ACTION_UP");
                    // Read before the reset, so a long press that already fired suppresses the
                    // click.
                    boolean wasLongPressed = this.longPressed;
                    this.longPressed = false;
                    // The timer is removed on every up or cancel, even one from another gesture,
                    // before the gesture check.
                    this.longPressHandler.removeCallbacks(this.longPressRunnable);
                    if (this.downTime != event.getDownTime()) {
                        return true;
                    }

                    if (!this.moved && !wasLongPressed) {
                        // performClick serves any ordinary click listener and accessibility; the
                        // item listener then gets the pressed third.
                        this.performClick();
                        if (this.itemClickListener != null) {
                            this.itemClickListener.onItemClick(this.clickRegion);
                        }
                    }
                    break;
            }

            // The external listener sees every event that was not returned early above, after the
            // internal handling.
            if (this.touchListener != null) {
                this.touchListener.onTouch(this, event);
            }
            // The children get the same events, so the bar's buttons see their own taps.
            super.dispatchTouchEvent(event);

            // Always true, so the window claims the whole gesture and windows beneath never see
            // it.
            return true;
        }
    }

    public int getItemPositionClick() {
        // The last pressed third, or 0 once a drag started.
        return this.clickRegion;
    }

    public WindowManager.LayoutParams getParams() {
        // Returns the live params object rather than a copy. Changes take effect on the next
        // updateViewLayout.
        return this.params;
    }

    public float getShape() {
        return this.shape;
    }

    public int getState() {
        return 0;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        // Returns the same object as getParams.
        return this.params;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.e("NavBar_FV", "icon onConfigurationChanged");
        // Passing false lets the fullscreen field decide whether the status bar is left out.
        this.refreshLayout(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Without this, a running slide would keep calling updateViewLayout on a detached view.
        if (this.moveAnimator != null) {
            this.moveAnimator.removeAllUpdateListeners();
        }

        super.onDetachedFromWindow();
    }

    /**
     * One-shot: it removes itself on the first pre-draw. Returning true lets that frame draw.
     */
    @Override
    public boolean onPreDraw() {
        this.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Log.e("NavBar_FV", "icon onSizeChanged");
        // Runs once the view has been measured, so moveBounds is built from real sizes rather than
        // zero.
        this.refreshLayout(false);
    }

    /**
     * Recomputes the bounds from current metrics and restores the saved position. Any running
     * slide is cancelled first so it cannot overwrite the result.
     */
    public void refreshLayout(boolean isFullScreen) {
        Log.e("NavBar_FV", "icon updateViewLayout");
        this.cancelAnimation();
        int oldHeightPixels = this.displayMetrics.heightPixels;
        int oldWidthPixels = this.displayMetrics.widthPixels;
        int oldBoundsWidth = this.moveBounds.width();
        int oldBoundsHeight = this.moveBounds.height();
        // Metrics are re-read because rotation swaps width and height.
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        int widthPixels = this.displayMetrics.widthPixels;
        int heightPixels = this.displayMetrics.heightPixels;
        // Extends one view size past each side and below, and two view heights in negative y.
        this.screenRect.set(-measuredWidth, -measuredHeight * 2, widthPixels + measuredWidth, heightPixels + measuredHeight);

        // Read fresh, since it can differ after rotation.
        this.statusBarHeight = PermissionUtil.getStatusBarHeight(this.context);

        // The bounds are stored with top above bottom. With height 2000, status bar 60, view 200
        // and margin 10, top is 1730 and bottom is 10. The status bar is subtracted only when
        // neither the argument nor the fullscreen field is set.
        if (isFullScreen) {
            Log.e("NavBar_FV", "updateViewLayout isFullScreen");
            this.moveBounds.set(this.overMargin, heightPixels - measuredHeight - this.overMargin, widthPixels - measuredWidth - this.overMargin, this.overMargin);
        } else {
            Log.e("NavBar_FV", "updateViewLayout mStatusBarHeight = " + this.statusBarHeight);
            if (!this.fullscreen) {
                this.moveBounds.set(this.overMargin, heightPixels - this.statusBarHeight - measuredHeight - this.overMargin, widthPixels - measuredWidth - this.overMargin, this.overMargin);
            } else {
                this.moveBounds.set(this.overMargin, heightPixels - measuredHeight - this.overMargin, widthPixels - measuredWidth - this.overMargin, this.overMargin);
            }
        }

        // Saved positions are stored as a percentage of the screen size.
        if (this.dockMode != 0) {
            switch (this.dockMode) {
                case 1:
                    // A left dock sits on the left bound, with y restored from its saved
                    // percentage.
                    this.params.x = this.moveBounds.left;
                    // With height 2000 and view 200, the default is 900*100/2000 = 45 %, which
                    // gives back y 900.
                    this.params.y = PreferenceStore.getInstance(this.context).getInt("pos_y", (heightPixels - measuredHeight) / 2 * 100 / heightPixels) * heightPixels / 100;
                    // Because top is the larger y, values above top drop to top and values below
                    // bottom rise to bottom.
                    this.params.y = this.params.y > this.moveBounds.top ? this.moveBounds.top : this.params.y;
                    this.params.y = this.params.y < this.moveBounds.bottom ? this.moveBounds.bottom : this.params.y;
                    break;
                case 2:
                    // A right dock sits on the right bound, with y restored and clamped the same
                    // way as the left dock.
                    this.params.x = this.moveBounds.right;
                    this.params.y = PreferenceStore.getInstance(this.context).getInt("pos_y", (heightPixels - measuredHeight) / 2 * 100 / heightPixels) * heightPixels / 100;
                    this.params.y = this.params.y > this.moveBounds.top ? this.moveBounds.top : this.params.y;
                    this.params.y = this.params.y < this.moveBounds.bottom ? this.moveBounds.bottom : this.params.y;
            }
        } else {
            // Dock 0 restores x from its percentage and sits on the bottom bound.
            this.params.x = PreferenceStore.getInstance(this.context).getInt("pos_x", (widthPixels - measuredWidth) / 2 * 100 / widthPixels) * widthPixels / 100;
            this.params.y = this.moveBounds.bottom;
            // right is the larger x, so values past it drop to it and values under left rise to
            // left.
            this.params.x = this.params.x > this.moveBounds.right ? this.moveBounds.right : this.params.x;
            this.params.x = this.params.x < this.moveBounds.left ? this.moveBounds.left : this.params.x;
        }

        // updateViewLayout throws when the view is not attached; the layout is then left
        // unapplied.
        try {
            this.windowManager.updateViewLayout(this, this.params);
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Settings of the navigation bar: the position (0 bottom, 1 left, 2 right) is the dock mode and
     * the margin keeps the bar off the screen edges. The caller lays out the bar's width and height
     * and carries the opacity in the bar's colour.
     */
    public void applySettings(int width, int height, int margin, int opacity, int position) {
        this.dockMode = position;
        this.overMargin = margin;
        // Only the mode and margin are stored here; the bounds take them on the next
        // refreshLayout. The scheduled update only pushes alpha and params.
        this.scheduleLayoutUpdate();
    }

    /**
     * Settings of the touch icon: its size in dp and its alpha (0 to 1).
     */
    public void updateDisplay(int size, float alpha) {
        // Size 48 at density 2.75 gives 132 px for both sides, replacing the wrap-content size.
        this.params.width = this.params.height = (int) (size * this.displayMetrics.density);
        // The alpha is stored in scale, which layoutRunnable writes to params.alpha; the view
        // itself is not resized.
        this.scale = alpha;
        this.scheduleLayoutUpdate();
    }

    public void setDraggable(boolean draggable) {
    }

    public void setIsLongPressed(boolean isLongPressed) {
        // Setting true before an ACTION_UP stops that up from counting as a click.
        this.longPressed = isLongPressed;
    }

    public void setIsMoveToSetting(boolean isMoveToSetting) {
    }

    /**
     * Any fixed coordinate other than Integer.MIN_VALUE overrides the direction with 5, which
     * snapToEdge treats as keep x.
     */
    public void setMoveDirection(int direction) {
        this.moveDirection = this.fixedX != Integer.MIN_VALUE || this.fixedY != Integer.MIN_VALUE ? 5 : direction;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener listener) {
    }

    /**
     * Stores the listener instead of registering it with View, so it is only called from
     * dispatchTouchEvent.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOverMargin(int overMargin) {
        // Takes effect on the next refreshLayout, which builds the bounds from it.
        this.overMargin = overMargin;
    }

    public void setPopup(Dialog dialog) {
        // Only stored; no shown code shows or dismisses it.
        this.popup = dialog;
    }

    public void setPosition(int position) {
        try {
            // Pushes the current params unchanged; failures such as a detached view are only
            // logged.
            this.windowManager.updateViewLayout(this, this.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 19 and below each child is scaled instead of this view.
     */
    public void setScale(float scale) {
        if (Build.VERSION.SDK_INT <= 19) {
            int childCount = this.getChildCount();

            for (int index = 0; index < childCount; ++index) {
                View child = this.getChildAt(index);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            // Scales the whole view about its pivot, children included.
            this.setScaleX(scale);
            this.setScaleY(scale);
        }

    }

    public void setSettingButtonBackground(Drawable drawable) {
        this.settingButton.setBackground(drawable);
    }

    public void setShape(float shape) {
        // Only stored for getShape.
        this.shape = shape;
    }

    /**
     * Hiding cancels any long press and resets scale. A drag in progress is snapped to a bound at
     * once, before the view hides and stops receiving touches.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            // View's own long-press cancel. The custom timer is a separate handler callback,
            // removed below.
            this.cancelLongPress();
            this.setScale(1.0F);
            if (this.moved) {
                this.snapToEdge(false);
            }

            this.longPressHandler.removeCallbacks(this.longPressRunnable);
        }

        super.setVisibility(visibility);
    }

    /**
     * Adding a view twice or removing one that is not attached throws; both are logged and
     * ignored. After adding, alpha and layout are applied 500 ms later.
     */
    public void setVisible(boolean visible) {
        // Reset on both paths, so a view shown again starts at full size.
        this.setScale(1.0F);
        if (!visible) {
            try {
                this.windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.windowManager.addView(this, this.params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.scheduleLayoutUpdate();
        }

    }

    public interface OnItemClickListener {
        /**
         * Receives the pressed third, 1 to 3 under dock modes 0 to 2.
         */
        void onItemClick(int position);
    }

    public interface OnLongPressListener {
        /**
         * Receives clickRegion as it is when the timer fires, which a drag already resets to 0.
         */
        void onLongPress(int position);
    }

    public interface OnMoveAcceptedListener {
    }
}
