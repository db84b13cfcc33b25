package com.pelmenix;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.Popup.ChmodPopup;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.widget.OnClickListenerProxy;

/**
 * The base class for tab, menu,
 * functional or color buttons throughout the app
 */
public class ChmodBox extends FrameLayout {

    /**
     * A toggle box with a green overlay that can also show a tick or a label. The tag set in XML
     * decides how it behaves.
     */
    private Context mContext;
    //Is the view clicked
    private boolean isClicked = false;
    //The view is menu item (not as important)
    private boolean isMenuItem = false;
    //The view shows a tick image
    private boolean isCheckbox = false;
    //The view is chmod item
    private boolean isChmod = false;
    //Determine the button name, before loading from xml
    private String name = null;
    //Target view
    private View tv = null;
    //Determine is currently running any anim
    private boolean mAnimating = false;
    //Get the tick icon
    private Drawable image = null;
    private Animator mAnimator;
    
    private OnClickListenerProxy listeners = new OnClickListenerProxy();

    public boolean getIsClicked() {
        return isClicked;
    }

    /**
     * If set need to animate, calls animation to change state
     */
    public void setIsClicked(boolean isClicked, boolean animated) {
        // While mAnimating is true, requests to change state are dropped completely.
        if (mAnimating) return;
        if (animated) {
            setIsClicked(isClicked);
            return;
        }
        // The non-animated path sets the final state directly. Child 0 is the green overlay and
        // child 1 is the tick, in the order onFinishInflate adds them.
        if (isClicked) {
            this.isClicked = true;
            if (isCheckbox)
                getChildAt(1).setAlpha(1f); // Change the alpha of the tick image
            getChildAt(0).setVisibility(VISIBLE);//Needed because of animations
            if (tv != null)
                tv.setAlpha(1f);
        } else {
            this.isClicked = false;
            if (isCheckbox)
                getChildAt(1).setAlpha(0.4f); // Change the alpha of the tick image
            getChildAt(0).setVisibility(INVISIBLE);//Needed because of animations
            if (tv != null)
                tv.setAlpha(0.4f);
        }
    }

    /**
     * Initialize the view to be clicked
     * and set the animations
     */
    public void setIsClicked(boolean isClicked) {

        // Finishes any running shrink animation so its end state cannot override the new state.
        if(mAnimator != null)
        	mAnimator.end();
        
        //Popup is performing some animations
        if (mAnimating)
            return;

        if (isClicked) {

            this.isClicked = true;

            if (isCheckbox)
                Animations.AnimateAlpha(getChildAt(1), 1.0f, null, 120); //Set animated tick

            mAnimator = Animations.AnimateShrink(getChildAt(0), false, null);

            //Change the alpha of the target view
            if (tv != null)
                Animations.AnimateAlpha(tv, 1.0f, null, 120);

        } else {
            this.isClicked = false;

            if (isCheckbox)
                Animations.AnimateAlpha(getChildAt(1), 0.4f, null, 120);

            mAnimator = Animations.AnimateShrink(getChildAt(0), true, null);

            if (tv != null)
                Animations.AnimateAlpha(tv, 0.4f, null, 120);
        }

        // A chmod item tells the enclosing ChmodPopup to recompute its permission code after every
        // toggle. The popup is found as the parent of the chmod_popup_holder ancestor.
        if (isChmod) {
            View view = Utils.findParentRecursively(ChmodBox.this, R.id.chmod_popup_holder);
            if (view.getParent() != null) ((ChmodPopup) (view.getParent())).setChmodCode();
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Add green background
        View box = new View(mContext);

        // Children are added in this order: overlay at index 0, then the tick at index 1 if
        // present, then the label. setIsClicked uses these indexes.
        box.setBackgroundColor(mContext.getResources().getColor(R.color.chmod_green));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        box.setLayoutParams(params);

        //Hidden until clicked
        box.setVisibility(View.INVISIBLE);

        if (isClicked)
            box.setVisibility(View.VISIBLE);

        box.bringToFront();

        addView(box);

        // Custom-image boxes get an ImageView too, so index 1 is an image for them as well. Its
        // alpha only changes when isCheckbox is true.
        if (isCheckbox || image != null) {
            //Add tick(check) icon
            ImageView im = new ImageView(mContext);

            if (image == null)
                //Get the icon
                image = mContext.getResources().getDrawable(R.drawable.check_icon);
            im.setImageDrawable(image);

            //Align between parent hierarchy
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            im.setLayoutParams(imageParams);

            // Alpha is 0.4 when off and 1.0 when on. The same values are used by setIsClicked.
            im.setAlpha(0.4f);
            if (isClicked)
                im.setAlpha(1f);

            im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            //Add the tick to the layout
            addView(im);
        }

        if (name != null) {
            LayoutInflater.from(mContext).inflate(R.layout.text_view, this);

            //Add the name of the target view on the button
            tv = findViewById(R.id.text_view);

            if (isClicked)
                tv.setAlpha(1f);
            else
                tv.setAlpha(0.4f);

            //Set the text of the button
            ((TextView) tv).setText(name);
        }

    }

    public ChmodBox(Context context) {
        super(context);
        init(context, null);
    }

    public ChmodBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChmodBox(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        
		// The internal toggle listener always comes first. addListener appends further listeners
		// behind it in the proxy, so the toggle takes effect before they run.
		listeners.add(listener);
		setOnClickListener(listeners);
		
        if (attrs != null) {
            setImage(attrs);
        }

        // Tag checks go in priority order. A tag that matches none of the known names becomes the
        // label text. An image given with no matching tag makes the box a menu item.
        if ("ChmodItem".equals(getTag())) {
            //Target view is a ChmodItem
            isChmod = true;
            //Create a tick
            isCheckbox = true;
        } else if ("CheckBox".equals(getTag())) {
            //Target view is a checkbox
            isCheckbox = true;
        } else if ("MenuItem".equals(getTag())) {
            //This is menu item
            isMenuItem = true;
        } else if (image != null) {
            //The view has a custom image
            isMenuItem = true;
        } else {
            //This is normal button
            if (getTag() != null) {
                name = (String) getTag();
                isMenuItem = true;
            }
        }
    }

    /**
     * Request the tick icon from attributes
     */
    private void setImage(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.ChmodBox);

        if (array != null) {
            image = array.getDrawable(R.styleable.ChmodBox_image);
            array.recycle();
        }
    }
    
	OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(ChmodBox.this.isClickable()) {
				ChmodBox.this.setIsClicked(!ChmodBox.this.isClicked);
			}
		}
	};
	
	public void addListener(OnClickListener listener) {		
		listeners.add(listener);
	}

}
