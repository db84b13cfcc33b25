/*
 * A popup with five large images laid out by key_popup, one per side of a key. setImages turns
 * each name into a "pressable_big_" drawable, and pressImageBySide keeps exactly one image pressed
 * as Key's drag moves between the sides.
 */
package com.pelmenix.Keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmenix.R;

public class KeyPopup extends FrameLayout {

    public enum ImageSide {TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT}

    private Context mContext;
    /**
     * lastPressed is the image currently shown pressed and is null until the first
     * pressImageBySide call.
     */
    private ImageView topLeft, topRight, center, bottomLeft, bottomRight, lastPressed;

    public KeyPopup(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Inflates straight into this frame, so the five ids below must exist in key_popup.
        LayoutInflater.from(mContext).inflate(R.layout.key_popup, this);

        topLeft = (ImageView) findViewById(R.id.topLeft);
        topRight = (ImageView) findViewById(R.id.topRight);
        center = (ImageView) findViewById(R.id.center);
        bottomLeft = (ImageView) findViewById(R.id.bottomLeft);
        bottomRight = (ImageView) findViewById(R.id.bottomRight);
    }

    /**
     * Set the images of the new popup.
     *
     * @param tLeft  Top left image.
     * @param tRight Top right image.
     * @param cen    Center image.
     * @param bLeft  Bottom left image.
     * @param bRight Bottom right image.
     */
    public void setImages(String tLeft, String tRight, String cen, String bLeft, String bRight) {
        // An unknown name makes getIdentifier return 0, which is passed on to setImageResource.
        topLeft.setImageResource(mContext.getResources().getIdentifier("pressable_big_" + tLeft, "drawable", "com.pelmenix"));
        topRight.setImageResource(mContext.getResources().getIdentifier("pressable_big_" + tRight, "drawable", "com.pelmenix"));
        bottomLeft.setImageResource(mContext.getResources().getIdentifier("pressable_big_" + bLeft, "drawable", "com.pelmenix"));
        bottomRight.setImageResource(mContext.getResources().getIdentifier("pressable_big_" + bRight, "drawable", "com.pelmenix"));
        center.setImageResource(mContext.getResources().getIdentifier("pressable_big_" + cen, "drawable", "com.pelmenix"));
    }

    /**
     * This method sets the pressed image of the popup's side.
     *
     * @param side The side of the pressed image.
     */
    public void pressImageBySide(ImageSide side) {
        // The previous image is unpressed first, so that moving from one side to another never
        // leaves two images highlighted.
        if (lastPressed != null)
            lastPressed.setPressed(false);
        switch (side) {
            case TOP_LEFT:
                lastPressed = topLeft;
                break;
            case TOP_RIGHT:
                lastPressed = topRight;
                break;
            case CENTER:
                lastPressed = center;
                break;
            case BOTTOM_LEFT:
                lastPressed = bottomLeft;
                break;
            case BOTTOM_RIGHT:
                lastPressed = bottomRight;
                break;
        }
        // lastPressed stays set after this call, so the next call can unpress it.
        lastPressed.setPressed(true);
    }
}
