/*
 * Implements a list row for a share that the user drags sideways to reveal a left menu with delete
 * and settings buttons. The owner sets initialX and distDif, then forwards touch events to
 * toggle(int, MotionEvent), which moves the holder and menu with damped motion past their limits.
 * On release, animateEnding uses the last direction and speed to run openLeft, closeLeft or
 * closeRight, and calculateDeltaTime turns that speed into durations. The share's hasLeft and
 * hasRight flags hold the open state, and the adapter's lastScrolledRightItem lets openLeft close
 * the previously opened share. populate must run before any swipe or menu click, since both read
 * mShare.
 */
package com.pelmenix.Popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Animations;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicItemLayout;
import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.MySharesAdapter;

public class MySharesItem extends LinearLayout implements BasicItemLayout{

    private FileFolder mShare;
    private TextView mTitle;

    private View mHolder;
    private LinearLayout mLeftMenu;
    /**
     * The holder and the menu, moved together by closeLeft so the menu slides shut with the row.
     */
    private View[] mSwipeItems;
    /**
     * Open position of the menu and holder in pixels, read from a dimension resource.
     */
    private int mLeftWidth;

    private AnimatorSet mAnimations;
    private AnimatorSet mAnimations2;
    private AnimatorSet mAnimations3;
    private ValueAnimator mAnimator;
    private ValueAnimator mAnimator2;
    private OnClickListener onClickListener;
    /**
     * Cached in onAttachedToWindow; its width is stretched for overshoot and must be non-null
     * before toggle or openLeft change it.
     */
    private RelativeLayout.LayoutParams leftContainerParams = null;
    private RelativeLayout.LayoutParams mainParams = null;


    /**
     * Offset subtracted, with initialX, from each raw x so x1 is the drag distance in pixels.
     */
    private int distDif = 0;
    private int initialX = 0;

    /**
     * Time in nanoseconds of the last move event, used on release to compute speed.
     */
    private long lastTime = System.nanoTime();
    /**
     * True while the previous event began the gesture, so the direction is only set once a prior x
     * exists to compare with.
     */
    private boolean firstMove = false;
    private boolean swipeToLeft = false; //swipe towards the left
    private boolean swipeToRight = false;
    private boolean endAnim = false;
    /**
     * Release speed in pixels per millisecond; its sign follows the final move.
     */
    private float lastSpeed = 0; //last swipe speed
    /**
     * Upper and lower clamps in milliseconds for calculateDeltaTime.
     */
    private int defaultTime = 120; // default animation duration
    private int minTime = 80;
    private Context mContext;
    private MySharesAdapter parent;


    /**
     * -1 means no gesture is in progress; these are static, so all rows share one gesture state.
     */
    private static float lastX = -1;
    private static float xBeforeLast = -1;
    /**
     * Static and overwritten by each new row's init with the same dp values.
     */
    private static int leftBounceWidth = 0;
    private static int rightBounceWidth = 0;

    public MySharesItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MySharesItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MySharesItem(Context context, MySharesAdapter parent) {
        super(context);
        this.parent = parent;
        init(context);
    }

    private void init(final Context context){
        mContext = context;
        // The row layout is inflated first because the menu container it holds receives the second
        // inflation below.
        LayoutInflater.from(mContext).inflate(R.layout.myshares_item, this, true);
        mTitle = ((TextView) findViewById(R.id.file_title));
        mHolder = findViewById(R.id.main_holder);
        mLeftMenu = ((LinearLayout) findViewById(R.id.left_container));
        mLeftWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.myshares_left_menu_width);
        LayoutInflater.from(mContext).inflate(R.layout.left_menu_myshare, mLeftMenu, true);
        // Both menu buttons route through this one listener to clickOnMenu, which dispatches on
        // view ID.
        onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnMenu(v);
            }
        };    	
    
        leftBounceWidth = UnitConverter.withContext(mContext).dp2px(25);
        rightBounceWidth = UnitConverter.withContext(mContext).dp2px(20);
        mSwipeItems = new View[] {mHolder, mLeftMenu};      
    }
    
    /**
     * Only the holder is reset; the menu's translation and visibility stay as they were.
     */
    public void resetScreen(){
        mHolder.setTranslationX(0);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
        // The same params objects are later edited in place, so a width change takes effect after
        // requestLayout.
        leftContainerParams = (RelativeLayout.LayoutParams) mLeftMenu.getLayoutParams();
        mainParams = (RelativeLayout.LayoutParams) mHolder.getLayoutParams();
        mLeftMenu.findViewById(R.id.delete_share).setOnClickListener(onClickListener);
        mLeftMenu.findViewById(R.id.settings_share).setOnClickListener(onClickListener);
    }
    
    /**
     * Both dialogs end by asking the adapter to reset its items, whether the dialog succeeds or
     * fails.
     */
    private void clickOnMenu(View v){
        switch(v.getId()){
        case R.id.delete_share:
        	// The delete dialog gets one string built from the title, a fixed separator and the
        	// share ID.
        	AppReferences.getBaseActivity().showDeleteShare(mShare.getShareTitle()+ "q1w2e3r4t5y6u7i8o9p0zaxscdvfbgnhmj" + mShare.getShareID(), new Dialog.Callback() {
                @Override
                public void onSuccess() {
                    parent.resetItems();
                }

                @Override
                public void onFailure() {
                    parent.resetItems();
                }
            }, R.drawable.share);
            break;
        case R.id.settings_share:
        	 // All four draft fields are cleared before the share dialog opens for this share.
        	 mShare.draftShareName = null;
        	 mShare.draftComment = null;
        	 mShare.draftEmail= null;
        	 mShare.draftExpiresOn = null;
            AppReferences.getBaseActivity().showShareDialog(mShare, new Dialog.Callback() {
                @Override
                public void onSuccess() {
                    parent.resetItems();
                }

                @Override
                public void onFailure() {
                    parent.resetItems();
                }
            });
        	
        }

    }
    
    public void populate(FileFolder share){
        this.mShare = share;
        // Links the share back to this row so code holding the share can reach its layout.
        this.mShare.layout = this;
        mTitle.setText(this.mShare.getShareTitle());
    }
    
    @Override
    public FileFolder getItem() {
        return this.mShare;
    }

    /**
     * Needed after width changes to leftContainerParams, which only apply on the next layout pass.
     */
    private void invalidateAll(){
        mHolder.requestLayout();;
        mLeftMenu.requestLayout();
    }

    public void setDistDif(int x){
        this.distDif = x;
    }

    @Override
	public void resetName() {}

    public void setInitialX(int x){
        this.initialX = x;
        // Clearing endAnim lets a new gesture move the views again after a release stopped the
        // loop.
        this.endAnim = false;
    }
   

    @Override //main toggle
    public void toggle(int distance, final MotionEvent ev){
        // A release counts only if a move was recorded. The speed uses the distance from the x two
        // events back and the time since the last move; resetting both sentinels starts the next
        // gesture fresh.
        if((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && lastX != -1){
            int lastMoveDif = (int) (ev.getX() - xBeforeLast);
            int lastTimeDif = (int) (System.nanoTime() - lastTime);
            endAnim = true;

            lastX = -1;
            xBeforeLast = -1;
            animateEnding(lastMoveDif, lastTimeDif);
            return;
        }

        if(firstMove && lastX != -1){
            // Equal x counts as a rightward swipe.
            if(ev.getX() < lastX){
                swipeToLeft = true;
                swipeToRight = false;
            }
            else{
                swipeToLeft = false;
                swipeToRight = true;
            }
        }

        firstMove = lastX == -1;
        xBeforeLast = lastX;
        lastX = ev.getX();
        lastTime = System.nanoTime();

        // The batched historical samples move the views, then the event's current position.
        int historySize = ev.getHistorySize();

        // p equal to historySize selects the current x, so every batched sample is applied in
        // order.
        for(int p = 0; p <= historySize; p++){
            if(endAnim) break;

            int x1 = (int) (p < historySize ? ev.getHistoricalX(p) : ev.getX());

            x1 = x1 - initialX;
            x1 = x1 - distDif;
            int xabs = x1;
            if(xabs < 0) xabs = -x1;

            // Left swipe with no menu open, or right swipe closing a right state: the holder
            // follows the finger with resistance. With startVelicina at 0, both signs map to the
            // 2/3 power, e.g. x1 = 27 gives 9 and x1 = -64 gives -16.
            if((swipeToLeft && !mShare.hasLeft) || (swipeToRight && mShare.hasRight)) {
//closing left or right menu                 	 
            	if(!mShare.hasLeft) {mLeftMenu.setVisibility(GONE);}
                int startVelicina = 0;
                if(!(x1 <= -startVelicina)) {
//damped drag to the right
                	if( x1 > 0) {
                        xabs = (int) Math.pow((x1), 2.0/3.0);
                        if(x1 < 0) x1 = -xabs;
                        else x1 = xabs;                      
                	}
                }
                else {
                	xabs = (int) (startVelicina + Math.pow(((-x1) - startVelicina), 2.0/3.0));
                	if(x1 < 0) x1 = -xabs;
                	else x1 = xabs; 
                }

                mHolder.setTranslationX(x1);
            }
            else if (swipeToRight || (swipeToLeft && mShare.hasLeft)) {
//show left menu 
                mLeftMenu.setVisibility(VISIBLE);
                if (mShare.hasLeft) {
                    mHolder.setTranslationX(mLeftWidth);
                    mLeftMenu.setTranslationX(mLeftWidth);
                    x1 = x1 + mLeftWidth;
                }                

                // Past the open position the overshoot is damped, e.g. mLeftWidth 200 and x1 227
                // give 200 + 27^(2/3) = 209; the container widens to that and the menu stays
                // pinned at mLeftWidth.
                if (x1 >= mLeftWidth) {
                    xabs = (int) (mLeftWidth + Math.pow((x1 - mLeftWidth), 2.0 / 3.0));
                    x1 = xabs;
                }
                mLeftMenu.setTranslationX(x1);
                mHolder.setTranslationX(x1);
                if (x1 > mLeftWidth) {
                    leftContainerParams.width = xabs;
                    mLeftMenu.setTranslationX(mLeftWidth);
                }              
                
                if(mLeftMenu.getTranslationX() < -mLeftWidth){
                    mLeftMenu.setTranslationX(x1);
                }
                // If the holder ends up left of zero, it is damped the same way, e.g. -27 becomes
                // -9.
                if (mHolder.getTranslationX() < 0) {
                    if(x1 < 0) {x1 = -x1;}
                    mHolder.setTranslationX(-(float) Math.pow(x1, 2.0 / 3.0));
                }
            }
            invalidateAll();
        }
    }         

//animate ending	
    private void animateEnding(int moveDif, int timeDif) {
        // A zero time difference would divide by zero, so no ending animation runs.
        if (timeDif == 0) {
            return;
        }
        // Nanoseconds become milliseconds, e.g. 30 px over 10,000,000 ns gives 3 px/ms.
        float speed = (float) (moveDif / (timeDif / 1000.0 / 1000.0));
        lastSpeed = speed;

        // For a left swipe, a final leftward move closes the right state if set, else the left
        // menu, with bounce. A final rightward move reopens the left menu only if it was already
        // open.
        if (swipeToLeft) {
        	//swipe to the left
            if (moveDif <= 0) {
                if (mShare.hasRight) {
                    closeRight(true);
                } else if (mShare.hasLeft){
                    closeLeft(true);
                } else closeRight(true);
            } else {
                if (mShare.hasRight) {
                    closeRight(false);
                } else if (mShare.hasLeft){
                    openLeft(true);
                } else closeRight(false);
            }
        }
        else if (swipeToRight){
        	//swipe to the right
            if (moveDif >= 0) {
                if (mShare.hasRight) {
                    closeRight(true);
                } else openLeft(true);
            } else {
                if (mShare.hasLeft) {
                    closeLeft(true);
                } else closeLeft(false);
            }
        }
    }
	//close left menu
    private void closeLeft(final boolean bounce) {
        int remainigBounce = 120;
        float elasticWidth = leftBounceWidth;
        
//close left menu w/o bounce
        if(!bounce) {
        	elasticWidth = 0;
        	remainigBounce = 0;
        }
        // The duration comes from the distance to the closed position 0.
        float deltaDif = mHolder.getTranslationX();

        float deltaVrijeme = calculateDeltaTime(deltaDif);

        resetAnimations();
        mShare.hasLeft = false;                
        // Clears the adapter's record only if it points at this share, so another open share stays
        // tracked.
        if (parent.lastScrolledRightItem == mShare) parent.lastScrolledRightItem = null;	
//holder and left menu animator
        mAnimations = Animations.AnimateTranslationX(mSwipeItems, mHolder.getTranslationX(), 0 - elasticWidth, null, (int) deltaVrijeme);

        final float finalRemainingBounce = remainigBounce;
        final float finalElasticWidth = elasticWidth;
        // Undoes any overshoot stretch at once, before the slide.
        if (leftContainerParams != null)
        	leftContainerParams.width = mLeftWidth;
        if (mLeftMenu != null)
        	mLeftMenu.requestLayout();

        mAnimations.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLeftMenu.setVisibility(View.GONE);
                if(bounce) {
                    mAnimations2 = Animations.AnimateTranslationX(mHolder, -finalElasticWidth, 0, null, (int) finalRemainingBounce);
                }
            }
        });

    }

    //open left menu
    private void openLeft(boolean bounce) { 
    	
//no bounce once the holder is already past the menu width
        mLeftMenu.setVisibility(View.VISIBLE);        
        float remainigBounce = 120.0f;
        float elasticWidth = leftBounceWidth;
        // A holder already past the open width only needs to settle back, so no extra overshoot is
        // added.
        if(mHolder.getTranslationX() > mLeftWidth) bounce = false;
        if(!bounce) {
        	remainigBounce = 0.0f;
        	elasticWidth = 0.0f;
        }
        // The distance to the open position sets the duration, and its sign does not matter after
        // calculateDeltaTime.
        float deltaDif = mHolder.getTranslationX() - mLeftWidth;

        float deltaVrijeme = calculateDeltaTime(deltaDif);
        
        mShare.hasLeft = true;        
        // Asks any other recorded share to remove its menu before recording this one.
        if(parent.lastScrolledRightItem != null && parent.lastScrolledRightItem != mShare){
            parent.lastScrolledRightItem.removeLeft();
        	parent.lastScrolledRightItem = null;
        }
        parent.lastScrolledRightItem = this.mShare;
        parent.lastScrolledRightView = this;
        
        ListMenuHelpers.listMenuFooter.showTopMenu();
        
        resetAnimations();
        
//holder animator
        mAnimations = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), (mLeftWidth + elasticWidth), null, (int) deltaVrijeme);

//left menu animator
        if(bounce) {        	
            // The menu starts from the holder's current translation, so it moves in step with the
            // holder.
            mAnimations2 = Animations.AnimateTranslationX(mLeftMenu, mHolder.getTranslationX(), mLeftWidth, null, (int) deltaVrijeme);                       
            mAnimator = ValueAnimator.ofInt(leftContainerParams.width, leftContainerParams.width+leftBounceWidth);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration((long)deltaVrijeme);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    leftContainerParams.width = (Integer) animation.getAnimatedValue();
                    mLeftMenu.requestLayout();
                }
            });
            mAnimator.start();
        } else {
            // Without bounce, only the container width settles to mLeftWidth over the same
            // duration.
            mAnimator = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration((long)deltaVrijeme);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    leftContainerParams.width = (Integer) animation.getAnimatedValue();
                    mLeftMenu.requestLayout();
                }
            });
            mAnimator.start();
        }

        final float finalRemainingBounce = remainigBounce;
        final boolean finalBounce = bounce;
        mAnimations.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(finalBounce) {
                    mAnimations3 = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), mLeftWidth, null, (int) finalRemainingBounce);                                        
                    mAnimator2 = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
                    mAnimator2.setInterpolator(new LinearInterpolator());
                    mAnimator2.setDuration((long)finalRemainingBounce);
                    mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            leftContainerParams.width = (Integer) animation.getAnimatedValue();
                            mLeftMenu.requestLayout();
                        }
                    });
                    mAnimator2.start();
                    invalidateAll();
                }
            }
        });
    }   

	@Override
	public void hideLeft() {        
		// Posts the close to the UI thread, since closeLeft starts animators and touches views.
		AppReferences.getBaseActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				closeLeft(true);
			}
		});
        
    }

	@Override
	public void hideRight() {		
		
	}

	@Override
	public void hideLeftOrRight() {		
		 
	}

	@Override
	public void stopDeleting() {		
		
	}

    @Override
    public void stopPasting() {

    }

	@Override
	public void hideButton(boolean b) {
		
	}

	@Override
	public void showButton(boolean b) {
		
	}

	@Override
	public void startDeleting() {
		
	}

    @Override
    public void startPasting() {

    }

	@Override
	public boolean hasLeftOrRight() {		
		return false;
	}

	@Override
	public void setActive() {
		
	}

	@Override
	public void setInactive() {		
	}	
	
	//close right menu
	private void closeRight(final boolean bounce) {
        int remainigBounce = 100;
        float elasticWidth = rightBounceWidth;
        if(!bounce) {
        	elasticWidth = 0;
        	remainigBounce = 0;
        }
        float deltaDif = mHolder.getTranslationX();
        float deltaVrijeme = calculateDeltaTime(deltaDif);
        mShare.hasRight = false;
        resetAnimations();
//holder animator
        mAnimations = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), 0 + elasticWidth, null, (int) deltaVrijeme);
        final float finalRemainingBounce = remainigBounce;
        final float finalElasticWidth = elasticWidth;
        mAnimations.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(bounce) {
                    mAnimations3 = Animations.AnimateTranslationX(mHolder, finalElasticWidth, 0, null, (int) finalRemainingBounce);                    
                }
            }
        });
    }
	
	/**
	 * Every open and close path calls this before starting its own animators, so no earlier
	 * animator keeps writing translation or width.
	 */
	private void resetAnimations(){
        // The end listeners are removed first: a cancel fires them, and they would hide the menu
        // or start a bounce that fights the next animation.
        if(mAnimations != null){
            mAnimations.removeAllListeners();
            mAnimations.cancel();
        }
        if(mAnimations2 != null){
            mAnimations2.cancel();
        }
        if(mAnimations3 != null){
            mAnimations3.cancel();
        }
        if(mAnimator != null){
            mAnimator.cancel();
        }
        if(mAnimator2 != null){
            mAnimator2.cancel();
        }
    }	
    
    /**
     * Duration is |distance / speed| in ms, clamped to 80–120. A zero speed gives Infinity or NaN
     * here without an exception, and the default replaces it. For example, 150 px at 3 px/ms gives
     * 50, raised to 80, and 150 px at 1 px/ms gives 150, capped at 120.
     */
    private float calculateDeltaTime(float deltaDif){
    	float deltaVrijeme = deltaDif/lastSpeed;
        if(deltaVrijeme < 0) deltaVrijeme = -deltaVrijeme;
        if(lastSpeed == 0){
            deltaVrijeme = defaultTime;
        }
        
        if(deltaVrijeme > defaultTime ){
        	deltaVrijeme = defaultTime;
        } else if(deltaVrijeme < minTime){
    		deltaVrijeme = minTime;
        }
        return deltaVrijeme;
    }

    @Override
    public void startRotation() {

    }

    @Override
    public void stopRotation() {

    }

    @Override
    public void remove(SimpleAnimatorListener animatorListener) {

    }

    @Override
    public void removeLoader() {

    }

    /**
     * Does nothing; swipes are handled by the MotionEvent overload.
     */
    @Override
    public void toggle(int distance) {

    }
}
