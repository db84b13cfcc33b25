/*
 * A keyboard key view that draws up to five images and turns a touch into an event name for
 * KeyboardEvents. Each image attribute is a "|"-separated string. Part 0 names a "small_"
 * drawable, and part 1 is the event fired when that part of the key is chosen. init derives its
 * sizes from the keyboard_row_height dimension, resolves the drawable IDs and then adds the image
 * views. On touch, a key with all four corner images asks MainScreen to show a popup and tracks
 * the drag direction; other keys only press their centre image, and every release calls
 * KeyboardEvents.callEvent.
 */
package com.pelmenix.Keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmenix.MainScreen;
import com.pelmenix.R;

public class Key extends FrameLayout implements View.OnTouchListener {

    private Context mContext;
    /**
     * Each array holds the split attribute: index 0 is the drawable name suffix and index 1 is the
     * event name handed to KeyboardEvents.
     */
    private String[] topLeft, topRight, center, bottomLeft, bottomRight;
    /**
     * Zero means the attribute was absent or no drawable matched, because getIdentifier returns 0
     * for an unknown name; addImages skips zero IDs.
     */
    private int topLeftID = 0, topRightID = 0, bottomLeftID = 0, bottomRightID = 0, centerID = 0;
    private int padding = 0, centerHeight = 500;
    /**
     * Touch position at ACTION_DOWN in this view's coordinates; every ACTION_MOVE offset is
     * measured from it.
     */
    private float firstX, firstY;
    /**
     * Half a row height, used as the dead zone around the press point within which the centre
     * stays selected.
     */
    private int mSlop;
    private ImageView centerImage;
    private MainScreen mainScreen;

    /**
     * Set only when all four corner drawables resolved; the centre ID is not part of the test.
     */
    private boolean popupExists = false;
    /**
     * The literal string "null" is the sentinel that callEvent ignores, so a release before any
     * assignment fires nothing.
     */
    private String pressedButton = "null";

    public Key(Context context) {
        super(context);
        init(context, null);
    }

    public Key(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Key(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // The context is cast to MainScreen, so inflating a Key under any other context throws
        // ClassCastException.
        mainScreen = (MainScreen) mContext;
        // Example with a 90 px row and a key_padding of 2: mSlop is 45, padding is 20 (90 / 4.5)
        // and centerHeight is 90 - 2 * 20 = 50.
        mSlop = (int) (mContext.getResources().getDimension(R.dimen.keyboard_row_height) / 2);
        padding = (int) (mContext.getResources().getDimension(R.dimen.keyboard_row_height) / 4.5);
        centerHeight = (int) (mContext.getResources().getDimension(R.dimen.keyboard_row_height) - mContext.getResources().getInteger(R.integer.key_padding) * padding);

        // IDs must be resolved before addImages, which decides from them which views to create.
        setImagesIDs(attrs);
        addImages();

        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The centre height cap applies only to keys with neither a top-left nor a bottom-left
        // image; other keys keep the drawable's own bounds.
        if (topLeftID == 0 && bottomLeftID == 0)
            centerImage.setMaxHeight(centerHeight);
    }

    /**
     * Each image is a wrap-content child placed by gravity in its corner. The centre is added
     * last, so it is drawn over the corners, and it is kept as centerImage for pressed state and
     * setCenterImage.
     */
    private void addImages() {
        if (topLeftID != 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            ImageView view = new ImageView(mContext);
            view.setImageResource(topLeftID);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view, lp);
        }
        if (topRightID != 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            ImageView view = new ImageView(mContext);
            view.setImageResource(topRightID);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view, lp);
        }
        if (bottomLeftID != 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            ImageView view = new ImageView(mContext);
            view.setImageResource(bottomLeftID);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view, lp);
        }
        if (bottomRightID != 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            ImageView view = new ImageView(mContext);
            view.setImageResource(bottomRightID);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view, lp);
        }
        if (centerID != 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            ImageView view = new ImageView(mContext);
            view.setImageResource(centerID);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view, lp);
            // This is the only assignment of centerImage; keys without a centre attribute leave it
            // null, which is why the touch code checks it.
            centerImage = view;
        }
    }

    /**
     * In this method are set all the IDs of the images of the key.
     */
    private void setImagesIDs(AttributeSet attrs) {
        // A key built from code has no attrs, so every ID stays 0 and no images are added.
        if (attrs != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.Key);

            if (ta != null) {
                String topLeftS = ta.getString(R.styleable.Key_topLeft_image);
                if (topLeftS != null) {
                    // The pipe is escaped because split takes a regex. For example, "name|event"
                    // gives ["name", "event"].
                    topLeft = topLeftS.split("\\|");
                    // The drawable is looked up as "small_" plus part 0 in the com.pelmenix
                    // package.
                    topLeftID = mContext.getResources().getIdentifier("small_" + topLeft[0], "drawable", "com.pelmenix");
                }
                String topRightS = ta.getString(R.styleable.Key_topRight_image);
                if (topRightS != null) {
                    topRight = topRightS.split("\\|");
                    topRightID = mContext.getResources().getIdentifier("small_" + topRight[0], "drawable", "com.pelmenix");
                }
                String bottomLeftS = ta.getString(R.styleable.Key_bottomLeft_image);
                if (bottomLeftS != null) {
                    bottomLeft = bottomLeftS.split("\\|");
                    bottomLeftID = mContext.getResources().getIdentifier("small_" + bottomLeft[0], "drawable", "com.pelmenix");
                }
                String bottomRightS = ta.getString(R.styleable.Key_bottomRight_image);
                if (bottomRightS != null) {
                    bottomRight = bottomRightS.split("\\|");
                    bottomRightID = mContext.getResources().getIdentifier("small_" + bottomRight[0], "drawable", "com.pelmenix");
                }
                String centerS = ta.getString(R.styleable.Key_center_image);
                if (centerS != null) {
                    center = centerS.split("\\|");
                    centerID = mContext.getResources().getIdentifier("small_" + center[0], "drawable", "com.pelmenix");
                }

                // The TypedArray is recycled once all five strings are read; the split arrays are
                // independent of it.
                ta.recycle();

                // The popup needs all four corners because the drag code can select any of them.
                if (bottomLeftID != 0 && bottomRightID != 0 && topLeftID != 0 && topRightID != 0)
                    popupExists = true;
            }
        }
    }

    /**
     * This method finds the ID of the give image name and sets it to the key's center image.
     *
     * @param centerImageString The name of the new picture.
     */
    public void setCenterImage(String centerImageString) {
        // Uses the same "small_" prefix as the attributes. CustomKeyboard passes names such as
        // "start", "stop", "search" and "replace" here.
        centerImage.setImageResource(mContext.getResources().getIdentifier("small_" + centerImageString, "drawable", "com.pelmenix"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so multi-touch pointer actions fall through every case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX = event.getX();
                firstY = event.getY();
                playSoundEffect(SoundEffectConstants.CLICK);

                // Defaults to the centre event, so a tap with no drag fires the centre.
                pressedButton = center[1];

                // The popup's x position is the horizontal middle of this key in its parent: getX
                // plus half the measured width.
                if (popupExists)
                    mainScreen.showKeyPopup(topLeft[0], topRight[0], center[0], bottomLeft[0], bottomRight[0], (int) getX() + getMeasuredWidth() / 2);
                else if (centerImage != null)
                    centerImage.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (popupExists) {
                    float x = event.getX() - firstX;
                    float y = event.getY() - firstY;
                    // Inside the square of ±mSlop the centre is selected. With mSlop 45, a drag of
                    // (30, -10) stays on the centre.
                    if (x < mSlop && x > -mSlop && y < mSlop && y > -mSlop) {
                        mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.CENTER);
                        pressedButton = center[1];
                    } else if (x > mSlop) {
                        if (y < 0) {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.TOP_RIGHT);
                            pressedButton = topRight[1];
                        } else {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.BOTTOM_RIGHT);
                            pressedButton = bottomRight[1];
                        }
                    } else if (x < -mSlop) {
                        if (y < 0) {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.TOP_LEFT);
                            pressedButton = topLeft[1];
                        } else {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.BOTTOM_LEFT);
                            pressedButton = bottomLeft[1];
                        }
                    } else if (y < -mSlop) {
                        if (x < 0) {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.TOP_LEFT);
                            pressedButton = topLeft[1];
                        } else {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.TOP_RIGHT);
                            pressedButton = topRight[1];
                        }
                    } else if (y > mSlop) {
                        if (x < 0) {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.BOTTOM_LEFT);
                            pressedButton = bottomLeft[1];
                        } else {
                            mainScreen.setKeyPopupPressedImage(KeyPopup.ImageSide.BOTTOM_RIGHT);
                            pressedButton = bottomRight[1];
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, the popup is hidden or the centre image is unpressed before the
                // event runs.
                if (popupExists)
                    mainScreen.hideKeyPopup();
                else if (centerImage != null)
                    centerImage.setPressed(false);

                // Fires the last selected event, which is the centre unless a drag chose a corner.
                KeyboardEvents.callEvent(pressedButton);

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled press fires nothing; the popup and the pressed image are reset.
                if (popupExists)
                    mainScreen.hideKeyPopup();
                else if (centerImage != null)
                    centerImage.setPressed(false);
                break;
        }
        // Every event is consumed, so the key receives the whole gesture from down to up.
        return true;
    }
}
