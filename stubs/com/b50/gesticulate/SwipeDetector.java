// Stand-in for the small gesticulate library's SwipeDetector (not in any public registry):
// classifies a fling as a left or right swipe, with the thresholds of com.pelmenix.GestureListener.
package com.b50.gesticulate;

import android.view.MotionEvent;

public class SwipeDetector {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final boolean left;
    private final boolean right;

    public SwipeDetector(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean fast = Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
        left = fast && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE;
        right = fast && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE;
    }

    public boolean isLeftSwipe() {
        return left;
    }

    public boolean isRightSwipe() {
        return right;
    }
}
