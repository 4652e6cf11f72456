/*
 * Checks OnSwipeTouchListener's direction logic two ways: getDirection from a start point and an
 * end point, and Direction.fromAngle right at the borders between its four ranges.
 */
package com.att.assistivetouch2;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.att.assistivetouch2.datamodel.OnSwipeTouchListener;
import com.att.assistivetouch2.datamodel.OnSwipeTouchListener.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDirectionTest {

    @Test
    public void dragsMapToTheirDirections() {
        // Every drag starts at (100, 100) and moves 100 pixels along a single axis, so each
        // expected direction is unambiguous.
        OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication());
        // screen y grows downward
        assertEquals(Direction.up, listener.getDirection(100, 100, 100, 0));
        assertEquals(Direction.down, listener.getDirection(100, 100, 100, 200));
        assertEquals(Direction.left, listener.getDirection(100, 100, 0, 100));
        assertEquals(Direction.right, listener.getDirection(100, 100, 200, 100));
    }

    @Test
    public void bordersBelongToTheRangeTheyOpen() {
        // Each border belongs to the range that starts at it: 45 already counts as up while 44.9
        // is still right, and 315 counts as right while 314.9 is still down, so right spans the
        // wrap past 0.
        assertEquals(Direction.up, Direction.fromAngle(45));
        assertEquals(Direction.right, Direction.fromAngle(44.9));
        assertEquals(Direction.left, Direction.fromAngle(135));
        assertEquals(Direction.down, Direction.fromAngle(225));
        assertEquals(Direction.right, Direction.fromAngle(315));
        assertEquals(Direction.down, Direction.fromAngle(314.9));
    }
}
