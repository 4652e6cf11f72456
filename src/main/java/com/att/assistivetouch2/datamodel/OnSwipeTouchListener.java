/*
 * Turns touch events on a view into swipe, tap, long-press and touch-down callbacks. onTouch hands
 * each event to a GestureDetector driven by the nested listener, which keeps a copy of each down
 * event and turns a fling's start and end points into an angle and then one of four directions. It
 * then calls the matching hook; every hook here is empty, so subclasses override the ones they
 * need.
 */
package com.att.assistivetouch2.datamodel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        // Resolves to the nested GestureListener below, not the click-counting class of the same
        // name in this package.
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    /**
     * Screen y grows downward, so yFrom - yTo is flipped to make upward motion positive; atan2
     * gives -180 to 180, and the two additions with the modulo map it into 0 to 360. Example: from
     * (0,0) to (0,10) gives atan2(-10,0) = -90, then 90, then 270, which is down.
     */
    public double getAngle(float xFrom, float yFrom, float xTo, float yTo) {
        double angle = Math.toDegrees(Math.atan2(yFrom - yTo,
                xTo - xFrom)) + 180;

        return (angle + 180) % 360;
    }

    public Direction getDirection(float xFrom, float yFrom,
                                       float xTo, float yTo) {
        double angle = getAngle(xFrom, yFrom, xTo, yTo);
        return Direction.fromAngle(angle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onClick() {
    }

    public void onTouchDown() {
    }

    public void onLongClick() {
    }

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Up is [45,135), right is [0,45) or [315,360), down is [225,315), and whatever remains,
         * [135,225), is left.
         */
        public static Direction fromAngle(double angle) {
            if (inRange(angle, 45.0f, 135.0f)) {
                return Direction.up;
            } else if (inRange(angle, 0.0f, 45.0f) || inRange(angle, 315.0f, 360.0f)) {
                return Direction.right;
            } else if (inRange(angle, 225.0f, 315.0f)) {
                return Direction.down;
            } else {
                return Direction.left;
            }
        }

        public static boolean inRange(double angle,
                                       float init,
                                       float end) {
            // The lower bound is inclusive and the upper exclusive, so a boundary angle such as 45
            // counts as up only.
            return (angle >= init) && (angle < end);
        }
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public static final int SWIPE_THRESHOLD = 40;
        public static final int SWIPE_VELOCITY_THRESHOLD = 60;

        /**
         * Supplies onFling with a start point when the framework passes a null first event.
         */
        public MotionEvent mLastOnDownEvent = null;

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // A copy, since the framework recycles the event once it is dispatched.
            mLastOnDownEvent = MotionEvent.obtain(event);
            onTouchDown();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2,
                               float velocityX,
                               float velocityY) {

            if (e1 == null)
                e1 = mLastOnDownEvent;

            if (e1 == null || e2 == null)
                return false;

            float xFrom = e1.getX();
            float yFrom = e1.getY();

            float xTo = e2.getX();
            float yTo = e2.getY();

            // Only the two points matter; distance and velocity are never checked, so even a very
            // short fling fires one hook.
            Direction direction = getDirection(xFrom, yFrom, xTo, yTo);
            if(direction == Direction.down)
                onSwipeBottom();
            else if(direction == Direction.left)
                onSwipeLeft();
            else if(direction == Direction.right)
                onSwipeRight();
            else
                onSwipeTop();


            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            onLongClick();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();

            return super.onSingleTapUp(e);
        }
    }

}
