/*
 * Animates a frame's own layout height, or width, between zero and a target size taken from its
 * first child, so the child is revealed or hidden. When attached, the frame reads its starting
 * state from whether its own size is zero and records the child's declared size. Each expand or
 * shrink then builds a ValueAnimator that writes every animated value into the frame's layout
 * params and requests layout. A four-value state field ties this together: toggle, expand and
 * shrink choose their action from it, the animator listener advances it at start and end, and the
 * query methods read it.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.R;

/**
 * Creates a frame that expands and shrinks using animations to reveal/hide its children. Expansion is baseon absence or presence
 * of height or width, depending on the direction.
 */
public class ExpandableFrame extends FrameLayout {

    private static final String TAG = "ExpandableFrame";

    /**
     * Groups the two actions an animation can take and the states the frame passes through: NORMAL
     * (collapsed), EXPANDING, EXPANDED, then SHRINKING back to NORMAL.
     */
    public static interface Expansion {
        public static enum Action {
            EXPAND,
            SHRINK
        }

        public static enum State {
            NORMAL(0), EXPANDED(1), EXPANDING(2), SHRINKING(3);
            private int value;

            private State(int val){
            }
        }
    }

    public static enum Direction {
        HORIZONTAL(0),
        VERTICAL(1);

        private int value;

        public int value() {
            return value;
        }

        /**
         * Maps 0 to HORIZONTAL and 1 to VERTICAL; any other number yields null.
         */
        public static Direction fromValue(int val) {
            Direction direction = null;
            switch (val) {
                case 0 : direction = Direction.HORIZONTAL; break;
                case 1 : direction = Direction.VERTICAL; break;
            }
            return direction;
        }

        private Direction(int val){
            this.value = val;
        }
    }

    /**
     * While true, every animation recomputes the target size from the child; it turns false once
     * the child's recorded size is a fixed number, after which mFinalSize is reused as is.
     */
    private boolean mCalculateFinalSize = true;
    private Expansion.State mState = Expansion.State.NORMAL;
    private ExpansionListener mListener = null;
    private OnExpandedListener mOnExpandedListener = null;
    private int mDuration = DEFAULT_DURATION;
    private Direction mDirection;
    /**
     * mInitialSize holds the child's declared size along the direction (a pixel count or the
     * MATCH_PARENT or WRAP_CONTENT constant); mFinalSize is the pixel size an expansion reaches
     * and a shrink starts from.
     */
    private int mInitialSize = 0;
    private int mFinalSize = 0;

    /**
     * The animator currently running or last run, kept so that an opposite call can cancel it part
     * way.
     */
    private ValueAnimator mAnimator;

    private View mChild;

    //duration by default
    private static int DEFAULT_DURATION = 250;

    public static interface ExpansionListener {
        /**
         * Called before animation starts.
         */
        void onExpand(ExpandableFrame frame);

        /**
         * Called after animation ends
         */
        void onShrinked(ExpandableFrame frame);
    }

    public static interface OnExpandedListener {
        /**
         * Called after the expanding animation ends.
         */
        void onExpanded(ExpandableFrame frame);
    }

    public ExpandableFrame(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The attribute set is not read here: every frame starts vertical with the default duration of
     * 250 ms.
     */
    public void init(Context ctx, AttributeSet attrs) {
            int directionVal = Direction.VERTICAL.value();
            mDirection = Direction.fromValue(directionVal);
            mDuration = DEFAULT_DURATION;
    }

    
    /**
     * True in any state but NORMAL, so a frame that is still shrinking counts as visible.
     */
    public boolean isVisible(){
    	if(this.mState == Expansion.State.NORMAL){
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * True while expanded or on the way there; a shrinking frame is not active.
     */
    public boolean isActive(){
    	if (this.mState == Expansion.State.EXPANDED || this.mState == Expansion.State.EXPANDING){
    		return true;
    	} else {
    		return false;
    	}
    }

    public boolean isExpanded(){
    	if (this.mState == Expansion.State.EXPANDED) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Reads the frame's own size along the direction: zero means it starts collapsed, any other
     * value means it starts expanded and is switched to fill its parent. It needs layout params,
     * so it can only run once the frame has a parent.
     */
    private void setupStartSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();

        if (mDirection == Direction.VERTICAL) {
            if (lp.height == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            }
        
        } else { //horizontal

            if (lp.width == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            }
        }

    }

    /**
     * mInitialSize is -1 if a child's layout size is MATCH_PARENT; then the parent's current size
     * is used and copied into the child. With WRAP_CONTENT (-2) the child is measured without a
     * bound in the expansion direction, again before each animation. Any other value, such as a
     * fixed 300px, becomes the target as is and stops later recalculation.
     */
    private int setupTargetSize() {
        ViewGroup.LayoutParams lp = mChild.getLayoutParams();
        int targetSize;
        if(mInitialSize == ViewGroup.LayoutParams.WRAP_CONTENT){
            int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if(mDirection == Direction.VERTICAL){
                mChild.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), unbounded);
                targetSize = mChild.getMeasuredHeight();
            } else {
                mChild.measure(unbounded, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                targetSize = mChild.getMeasuredWidth();
            }
        }
        else if(mInitialSize != ViewGroup.LayoutParams.MATCH_PARENT){
            mCalculateFinalSize = false;
            targetSize = mInitialSize;
        }
        else{
            View parent = (View)getParent();
            if(mDirection == Direction.VERTICAL){
                targetSize = parent.getHeight();
                lp.height = targetSize;
            } else {
                targetSize = parent.getWidth();
                lp.width = targetSize;
            }
        }
        return targetSize;
    }

    /**
     * Records the child's declared size along the direction, for setupTargetSize to interpret
     * before each animation.
     */
    private void setupInitialSize() {
        ViewGroup.LayoutParams lp = mChild.getLayoutParams();
        if (mDirection == Direction.VERTICAL) {
            mInitialSize = lp.height;
        } else {
            mInitialSize = lp.width;
        }
    }

    /**
     * The layout params are edited in place, so requestLayout is needed for those changes to take
     * effect.
     */
    private void initLayout() {
        setupStartSize();
        setupInitialSize();
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only the first child is sized and measured; with no child the frame keeps its defaults
        // and has nothing to compute a target from.
        mChild = getChildAt(0);
        if(mChild != null){
            initLayout();
        }

    }

    public void setExpansionListener(ExpansionListener listener) {
        this.mListener = listener;
    }

    public void removeExpansionListener() {
        this.mListener = null;
    }

    public void setOnExpandedListener(OnExpandedListener listener) {
        this.mOnExpandedListener = listener;
    }

    public void removeOnExpandedListener() {
        this.mOnExpandedListener = null;
    }

    /**
     * Reverses an animation in flight: a shrinking frame starts expanding and an expanding one
     * starts shrinking.
     */
    public  void toggle() {
        switch (mState) {
            case NORMAL:
            case SHRINKING:
                expand();
                break;
            case EXPANDING:
            case EXPANDED:
                shrink();
                break;
        }

    }

    public void shrink() {
        // Passing -1 makes doShrinking fall back to mDuration.
        doShrinking(-1);
    }

    public void expand() {
        doExpanding(-1);
    }

    /**
     * Durations of zero or less mean the configured default. In any state other than EXPANDING or
     * EXPANDED the call leaves the frame unchanged.
     */
    private void doShrinking(long duration) {
        if(duration <= 0){
            duration = mDuration;
        }
        switch (this.mState) {
            case EXPANDING:
                // Cancels the running expansion without its listeners, then falls through to the
                // EXPANDED case to start shrinking. The shrink always starts from mFinalSize, not
                // from the partial size reached so far.
                cancelCurrentAnimation();

            case EXPANDED:
                mAnimator = getSizeAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
        }
    }

    private void doExpanding(long duration) {
        if(duration <= 0){
            duration = mDuration;
        }
        switch (this.mState) {
            case SHRINKING:
                // Same pattern as shrinking: the running shrink is cancelled without its end
                // listener and the case falls through to start a full expansion from zero.
                cancelCurrentAnimation();

            case NORMAL:
                mAnimator = getSizeAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
        }
    }

    /**
     * Builds, but does not start, an animator between 0 and mFinalSize. For example, a
     * WRAP_CONTENT child measured at 480 px gives 0 to 480 for EXPAND and 480 to 0 for SHRINK,
     * over the given duration.
     */
    private ValueAnimator getSizeAnimator(Expansion.Action action,
                                          long duration) {

        ValueAnimator va;
        int initialValue;
        int finalValue = 0;

        if(mCalculateFinalSize){
            mFinalSize = setupTargetSize();
            // setupTargetSize may have changed the child's layout params, so the child is laid out
            // again.
            mChild.requestLayout();
        }
        if (action.equals(Expansion.Action.EXPAND)) {
            initialValue = 0;
            finalValue = mFinalSize;
        } else {
            initialValue = mFinalSize;
            finalValue = 0;
        }

        va = ValueAnimator.ofInt(initialValue, finalValue);
        va.setDuration(duration);

        final ExpandableFrame frame = this;

        // Each update writes the value into this frame's layout params, not the child's, and
        // requests layout so the new size is applied.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                if (mDirection == Direction.HORIZONTAL) {
                    frame.getLayoutParams().width = value.intValue();
                } else { // mDirection == Direction.VERTICAL
                    frame.getLayoutParams().height = value.intValue();
                }

                frame.requestLayout();
            }

        });
        return va;
    }

    /**
     * The new state is applied when the animator actually starts, not at this call. onExpand fires
     * at start only for EXPANDING; onShrinked fires at end only after the frame returns to NORMAL.
     */
    public void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        final ExpandableFrame frame = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;
                if (mListener != null && mState == Expansion.State.EXPANDING) {
                    mListener.onExpand(frame);
                }
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // After expanding, the frame wraps its content, so it follows later size changes
                // of the child instead of staying at the last animated pixel size.
                if(mState == Expansion.State.EXPANDING ){
                    mState = Expansion.State.EXPANDED;
                    if (mDirection == Direction.VERTICAL) {
                        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    if (mOnExpandedListener != null){
                        mOnExpandedListener.onExpanded(frame);
                    }

                }else{
                    // Any end that was not an expansion collapses the frame to size zero, the
                    // value setupStartSize reads as NORMAL.
                    mState = Expansion.State.NORMAL;
                    if (mDirection == Direction.VERTICAL) {
                        getLayoutParams().height = 0;
                    } else {
                        getLayoutParams().width = 0;
                    }
                }

                if (mListener != null && mState == Expansion.State.NORMAL ){
                    mListener.onShrinked(frame);
                }
            }
        });

        animator.start();

    }

    /**
     * Listeners are removed first because cancel also ends the animator; otherwise onAnimationEnd
     * would run and overwrite the state the caller is about to set.
     */
    private void cancelCurrentAnimation() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }

    /**
     * Sets both sizes from the tabs_holder group inside this frame: its first child's height, plus
     * the second child's height once for each further child. Example: a first child of 48 px and
     * three children with a 40 px second child give 48 + 2 * 40 = 128. While mCalculateFinalSize
     * is still true, the next animation treats 128 as a fixed size and stops recomputing.
     * Horizontal frames use the child's current width instead. The group needs at least one child.
     */
    public void recalculateDimensions (){

        ViewGroup tabsHolder = (ViewGroup)this.findViewById(R.id.tabs_holder);
        int minHeight = tabsHolder.getChildAt(0).getHeight();

        if(mDirection == Direction.VERTICAL){
            if(tabsHolder.getChildCount() == 1){
                mFinalSize = mInitialSize = minHeight;
            } else {
                mFinalSize = mInitialSize = minHeight + (tabsHolder.getChildCount() - 1) * tabsHolder.getChildAt(1).getHeight();
                }
        } else {
            mFinalSize = mInitialSize = mChild.getWidth();
        }
    }

}
