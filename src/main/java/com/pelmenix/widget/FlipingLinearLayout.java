/*
 * Flips a layout between two faces, child 0 (bottom) and child 1 (top), plus an optional
 * notification face at child 2. Each show method runs the same two-step flip: the first animator
 * plays on the whole layout, its end listener swaps which child is visible, and then it starts the
 * second animator. The topViewShown and notificationShown flags record which face to return to, so
 * a notification can be dismissed by a click or after five seconds.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.R;

public class FlipingLinearLayout extends RelativeLayout {

	/**
	 * Both animators target the layout itself; backtofront always plays first and starts
	 * fronttoback from its end listener.
	 */
	private final Animator backtofront;
	private final Animator fronttoback;
	private Context mContext;
	private View topView;
	private View bottomView;
	private View notificationView;
	
	/**
	 * Which face to restore after a notification; it is set at the start of each show call, before
	 * that flip has ended.
	 */
	private boolean topViewShown = true;
	private boolean notificationShown = false;
	/** Counts the notifications shown, so each timed revert belongs to one of them. */
	private int notifications = 0;

	public FlipingLinearLayout(Context context) {
		super(context);
		// init stores the context before the animators are loaded from it.
		init(context);
		// The animators are created once per view and reused; each show call replaces their
		// listeners.
		backtofront = AnimatorInflater.loadAnimator(mContext, R.animator.flip_0_90);
		fronttoback = AnimatorInflater.loadAnimator(mContext, R.animator.flip_270_360);
	}

	public FlipingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		backtofront = AnimatorInflater.loadAnimator(mContext, R.animator.flip_0_90);
		fronttoback = AnimatorInflater.loadAnimator(mContext, R.animator.flip_270_360);
	}
	
	public FlipingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		backtofront = AnimatorInflater.loadAnimator(mContext, R.animator.flip_0_90);
		fronttoback = AnimatorInflater.loadAnimator(mContext, R.animator.flip_270_360);
	}


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        bottomView = getChildAt(0);
        topView = getChildAt(1);
        // The notification view exists only when there are exactly three children; otherwise
        // notifications are ignored.
        if (getChildCount() == 3) notificationView = getChildAt(2);

    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);

    	// The pivot is placed at the center, so transforms such as the flip turn the layout about
    	// its middle.
    	setPivotX(w/2);
    	setPivotY(h/2);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    public void showTopView () {
        showTopView(null);
    }

    /**
     * Removing both animators' listeners first stops an earlier call's end listener from also
     * swapping views. The caller's listener is added to the second animator, so it hears when the
     * whole flip ends.
     */
    public void showTopView (final SimpleAnimatorListener listener) {
        topViewShown = true;
        backtofront.removeAllListeners();
        fronttoback.removeAllListeners();
        backtofront.setTarget(FlipingLinearLayout.this);
        fronttoback.setTarget(FlipingLinearLayout.this);
        backtofront.addListener(new SimpleAnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) {
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                if (notificationView != null) notificationView.setVisibility(View.GONE);
                fronttoback.start();

            }

        });
        if (listener != null) fronttoback.addListener(listener);
        backtofront.start();        
    }

    public void showBottomView () {
        showBottomView(null);
    }

    public void showBottomView (final SimpleAnimatorListener listener) {
        topViewShown = false;
        backtofront.removeAllListeners();
        fronttoback.removeAllListeners();
        backtofront.setTarget(FlipingLinearLayout.this);
        fronttoback.setTarget(FlipingLinearLayout.this);
        backtofront.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                if (notificationView != null) notificationView.setVisibility(View.GONE);
                fronttoback.start();

            }

        });
        if (listener != null) fronttoback.addListener(listener);
        backtofront.start();        
    }

    /**
     * Chooses the face by visibility; if neither the bottom nor the top child is visible, as while
     * a notification shows, nothing happens.
     */
    public void flipView () {

        if (backtofront == null || fronttoback == null) return;

        if (bottomView.getVisibility() == View.VISIBLE) {
            showTopView();
        } else if (topView.getVisibility() == View.VISIBLE) {
            showBottomView();
        }

    }

    public void showNotificationView(String message) {
        // Ignored without a notification child or while one is already shown, so a second message
        // does not replace the first.
        if (notificationView == null || notificationShown) return;
        notificationShown = true;
        // Clicking the notification's escape icon restores the earlier face at once.
        notificationView.findViewById(R.id.esc_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                revertToOldView();
            }
        });
        ((TextView)findViewById(R.id.notification_message)).setText(message);
        backtofront.removeAllListeners();
        fronttoback.removeAllListeners();
        backtofront.setTarget(FlipingLinearLayout.this);
        fronttoback.setTarget(FlipingLinearLayout.this);
        backtofront.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                if (notificationView != null) notificationView.setVisibility(View.VISIBLE);
                fronttoback.start();
            }
        });
        
        backtofront.start();
        
        // Reverts after 5000 ms unless it has already been dismissed, since revertToOldView then
        // finds notificationShown false, or a later notification is showing, which reverts on its own.
        final int shown = ++notifications;
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (shown == notifications) revertToOldView();
            }
        }, 5000); 

    }

    private void revertToOldView() {
        // The face restored is the one last chosen by showTopView or showBottomView; the flag is
        // cleared only after that flip has been started.
        if (notificationShown) {
            if (topViewShown) {
                showTopView();
            } else {
                showBottomView();
            }
            notificationShown = false;
        }

    }

}
