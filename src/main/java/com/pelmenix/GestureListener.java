/*
 * Treats a fling as a swipe when it moves more than 120 pixels one way along an axis and its speed
 * on that axis is over 200. For example, going from x=300 to x=150 at velocityX -500 gives 150 >
 * 120 and 500 > 200, which counts as a swipe left. onFling returns true for any of the four
 * directions and does nothing else.
 */
package com.pelmenix;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detection example
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX,
                           float velocityY) {

        if (start.getX() - finish.getX() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            //Swipe left
            return true;
        } else if (finish.getX() - start.getX() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            //Swipe right
            return true;
        } else if (start.getY() - finish.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            //Swipe top
            return true;
        } else if (finish.getY() - start.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            //Swipe bottom
            return true;
        }
        return false;
    }

    /**
     * Returning true keeps the detector following the gesture, so onFling can be reached.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

}
