/*
 * Draws one row of a file list and lets the user swipe it sideways to reveal either an action menu
 * on the left or a check area on the right. A caller feeds each touch event to toggle after
 * setting the touch start through setInitialX and setDistDif. While the finger moves, the row
 * follows the pointer with damped overscroll. On release, animateEnding picks open or close from
 * the gesture direction and the last movement, and open/close animations take their durations from
 * calculateDeltaTime. setItem binds a FileFolder whose hasLeft and hasRight flags hold the open
 * state, and resetScreen redraws the row from them. Rows share the adapter's checkedItems and
 * lastScrolledRightItem/View, and the static touch positions.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Animations;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicItemLayout;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.MenuType.Type;
import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.MyListAdapter;
import com.pelmenix.leftMenu.ShareType;

/**
 * Swiping works by changing the translationX of the row content (mHolder), the left menu and the
 * check image, and by widening the menu or check image through their layout params so that no gap
 * shows during overscroll.
 */
public class ListItemLayout extends RelativeLayout implements BasicItemLayout {
	
	// ui elements
	private ViewGroup mHolder;
	/**
	 * Holds the action buttons that init inflates from list_menu_left_menu;
	 * leftContainerParams.width is stretched past mLeftWidth while the row is pulled beyond the
	 * open menu.
	 */
	private LinearLayout mLeftMenu;
	/**
	 * Check area revealed by a left swipe; its width in checkBoxParams grows beyond mRightWidth
	 * during overscroll and is animated back on settle.
	 */
	private ImageView mCheckImage;
	
	/**
	 * Made visible only for FILE rows whose item is opened; see refreshOpened.
	 */
	private ImageView mPink;
	/**
	 * Shows either the item's icon or the rotating loader; startRotation and removeLoader switch
	 * between the two.
	 */
	private RotatingImageView mIcon;
	/**
	 * Shown only for folder-like types, or when forced for a pasting item; see showButton and
	 * hideButton.
	 */
	private View mButton;
	private TextView mTitle;
	private View mFolder;
	private View mShareIcon;
	private TextView mChmod;
	
	// auxiliary data
	private FileFolder mItem;
	private Context mContext;
	/**
	 * mLeftWidth is the open offset of the left menu and mRightWidth the open offset of the check
	 * area, both in pixels; mRightWidth comes from the row height dimension.
	 */
	private int mLeftWidth, mRightWidth;
	/**
	 * The three views that closeLeft slides together.
	 */
	private View[] mSwipeItems;
	
	// listener
	private View.OnClickListener onClickListener;
	
	/**
	 * The adapter whose checkedItems and lastScrolledRightItem/View are shared with the other
	 * rows, so that only one row keeps its left menu open.
	 */
	private MyListAdapter parent;
	/**
	 * Same object as this, kept for use inside anonymous listeners where this would refer to the
	 * listener.
	 */
	private ListItemLayout self;
	
	// animations
	private RelativeLayout.LayoutParams leftContainerParams = null;
	/**
	 * These stay null until onAttachedToWindow; resetScreen checks for null because setItem can
	 * run before attachment, while the swipe and animation code uses them directly.
	 */
	private RelativeLayout.LayoutParams checkBoxParams = null;
	private RelativeLayout.LayoutParams mainParams = null;
	
	public ListItemLayout(Context context) {
		super(context);
		init(context);
	}

	public ListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	/**
	 * Inflates the row into this view, looks up its children and then inflates the action buttons
	 * into mLeftMenu. Every enabled button routes its clicks to clickOnMenu through one shared
	 * listener.
	 */
	private void init(Context context) {
		// set context
		mContext = context;

		// retrieve elements
		LayoutInflater.from(mContext).inflate(R.layout.list_item, this, true);
		mHolder = (ViewGroup)findViewById(R.id.main_holder);
		mLeftMenu = (LinearLayout)findViewById(R.id.left_container);
		mCheckImage = (ImageView)findViewById(R.id.checkmark_image);
		
		mPink = (ImageView)findViewById(R.id.pink_image);
		mIcon = (RotatingImageView)findViewById(R.id.file_icon);
		mButton = findViewById(R.id.menu_item_button);
		mTitle = (TextView)findViewById(R.id.file_title);
		mChmod = (TextView)findViewById(R.id.file_chmod);
		mFolder = findViewById(R.id.right_image);
		mShareIcon = findViewById(R.id.share_image);
		
		// The order only matters for closeLeft, which animates all three views by the same amount.
		mSwipeItems = new View[] { mHolder, mLeftMenu, mCheckImage };
		
		// dimens
		mLeftWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.file_explorer_left_menu_width);
		mRightWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.height_rows);

		self = this;
		
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnMenu(v);
			}
		};
		
		LayoutInflater.from(mContext).inflate(R.layout.list_menu_left_menu, mLeftMenu, true);
		// The bounce widths are static but recomputed by every instance. They set how far open and
		// close animations overshoot before settling: 25 dp on the left side and 20 dp on the
		// right.
		leftBounceWidth = UnitConverter.withContext(mContext).dp2px(25);
		rightBounceWidth = UnitConverter.withContext(mContext).dp2px(20);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Layout params are captured once, and the swipe code later mutates their width in place
		// before calling requestLayout.
		checkBoxParams = (RelativeLayout.LayoutParams) mCheckImage.getLayoutParams();
		leftContainerParams = (RelativeLayout.LayoutParams) mLeftMenu.getLayoutParams();
		mainParams = (RelativeLayout.LayoutParams) mHolder.getLayoutParams();
		// populateLeftMenu reads mItem, so an item must already be bound through setItem before
		// the view is attached.
		populateLeftMenu();
	}

	public ListItemLayout getSelf() { return this; }
	
	/**
	 * Needed after each width change on the captured layout params, because changing a params
	 * field alone does not trigger a new layout.
	 */
	private void invalidateAll(){
		mHolder.requestLayout();
		mLeftMenu.requestLayout();
		mCheckImage.requestLayout();
	}
	
	/**
	 * Rows are recycled. Before the new item is bound, the old item's back-reference is cleared
	 * and, if that item was opening, the loader on its row is stopped, so the old item no longer
	 * drives this view.
	 */
	public void setItem(ListItemLayout view, FileFolder item, MyListAdapter parent) {
		FileFolder oldItem = (FileFolder) self.getItem();
		
		if (oldItem != null) {
			if (oldItem.opening) { //when i clear a line i must also clear old animation
				if (oldItem.layout != null)
					((ListItemLayout) oldItem.layout).mIcon.endAnimation();
			}
			
			oldItem.layout = null;
		}
		
		this.mItem = item;
		
		if(mItem.menuType == MenuType.Type.FILE)
			mHolder.setBackgroundResource(R.drawable.list_item_back);
		else
			mHolder.setBackgroundResource(R.color.list_menu_background);
		
		// The item keeps a reference to the row that currently displays it, which is how setItem
		// can reach it on the next rebinding.
		mItem.layout = getSelf();
		
		this.parent = parent;
		
		// parent is assigned first because resetScreen reads and writes the adapter's
		// lastScrolledRight fields.
		resetScreen();
	}

	// type 0 is a plain file; server ids -3, -4 and -5 get restricted actions
	private void populateLeftMenu(){
		
		// For copy, download, clone, cut, delete, rename and chmod, the alpha block here and the
		// listener block below use the same condition, so a dimmed button also ignores clicks. For
		// example, an opened plain file (type 0) on a server other than -3 or -4 keeps copy,
		// download, clone and chmod active, while cut, delete and rename are dimmed.
		if(mItem.getType() != 0) {
			mLeftMenu.findViewById(R.id.copy_file).setAlpha(0.5f);
			mLeftMenu.findViewById(R.id.download_file).setAlpha(0.5f);
		} else {
			mLeftMenu.findViewById(R.id.copy_file).setAlpha(1.0f);
			mLeftMenu.findViewById(R.id.download_file).setAlpha(1.0f);
		}
		
		if(mItem.getType() != 0 || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.clone_file).setAlpha(0.5f);
		} else {
			mLeftMenu.findViewById(R.id.clone_file).setAlpha(1.0f);
		}
		
		if(mItem.getType() != 0 || mItem.isOpened || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.cut_file).setAlpha(0.5f);
			mLeftMenu.findViewById(R.id.delete_file).setAlpha(0.5f);
		} else {
			mLeftMenu.findViewById(R.id.cut_file).setAlpha(1.0f);
			mLeftMenu.findViewById(R.id.delete_file).setAlpha(1.0f);
		}
		
		if(mItem.isOpened || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.rename_file).setAlpha(0.5f);
		} else {
			mLeftMenu.findViewById(R.id.rename_file).setAlpha(1.0f);
		}
			
		if(mItem.serverID == -3 || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.chmod_file).setAlpha(0.5f);
		} else {
			mLeftMenu.findViewById(R.id.chmod_file).setAlpha(1.0f);
		}

		// Reset to full alpha on every call because the row may be reused for an item where share
		// was dimmed.
		mLeftMenu.findViewById(R.id.share_file).setAlpha(1.0f);
		
		if(mItem.getType() == 0) {
			mLeftMenu.findViewById(R.id.copy_file).setOnClickListener(onClickListener);
			mLeftMenu.findViewById(R.id.download_file).setOnClickListener(onClickListener);
		} else {
			mLeftMenu.findViewById(R.id.copy_file).setOnClickListener(null);
			mLeftMenu.findViewById(R.id.download_file).setOnClickListener(null);
		} 
		if(mItem.getType() == 0 && mItem.serverID != -4) {
			mLeftMenu.findViewById(R.id.clone_file).setOnClickListener(onClickListener);
		} else {
			mLeftMenu.findViewById(R.id.clone_file).setOnClickListener(null);
		}
		if(mItem.getType() != 0 || mItem.isOpened || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.cut_file).setOnClickListener(null);
			mLeftMenu.findViewById(R.id.delete_file).setOnClickListener(null);
		} else {
			mLeftMenu.findViewById(R.id.cut_file).setOnClickListener(onClickListener);
			mLeftMenu.findViewById(R.id.delete_file).setOnClickListener(onClickListener);
		}
		if(mItem.isOpened || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.rename_file).setOnClickListener(null);
		} else {
			mLeftMenu.findViewById(R.id.rename_file).setOnClickListener(onClickListener);
		}
		
		if(mItem.serverID == -3 || mItem.serverID == -4) {
			mLeftMenu.findViewById(R.id.chmod_file).setOnClickListener(null);
		} else {
			mLeftMenu.findViewById(R.id.chmod_file).setOnClickListener(onClickListener);
		}
		// Share depends on the server ID of the currently opened list, not on the item's own
		// serverID.
		if(ListMenuHelpers.getOpenedServerID() != -5){
			mLeftMenu.findViewById(R.id.share_file).setOnClickListener(onClickListener);
		} else {
			mLeftMenu.findViewById(R.id.share_file).setAlpha(0.5f);
		}
	}
	
	@Override
	public BasicMenuItem getItem() {
		return mItem;		
	}

	@Override
	public void resetName() {}

	/**
	 * Bounds, in milliseconds, for the settle duration that calculateDeltaTime returns.
	 */
	private static final float defaultTime = 250.0f;
	private static final float minTime = 170.0f;
	private static int leftBounceWidth = 0;
	private static int rightBounceWidth = 0;

	/**
	 * Static, so shared by every row. A value of -1 means no move has been recorded since the last
	 * release.
	 */
	private static float lastX = -1;
	private static float xBeforeLast = -1;

	/**
	 * resetAnimations cancels all five before a new open or close. Their roles vary by method: in
	 * closeLeft, mAnimations2 is the bounce back, while in closeRight it slides the check image.
	 */
	private AnimatorSet mAnimations;
	private AnimatorSet mAnimations2;
	private AnimatorSet mAnimations3;
	private ValueAnimator mAnimator;
	private ValueAnimator mAnimator2;
	/**
	 * Release speed in pixels per millisecond, signed like the last movement. Only animateEnding
	 * sets it, so closes started through hideLeft or hideRight reuse the speed of this row's most
	 * recent release, or 0 before any release.
	 */
	private float lastSpeed = 0.0f;

	/**
	 * Supplied by the caller at the start of a gesture; toggle measures the drag as pointer X
	 * minus initialX minus distDif.
	 */
	private int distDif = 0, initialX = 0;
	private long lastTime = System.nanoTime();
	private boolean firstMove = false, swipeToLeft = false, swipeToRight = false, endAnim = false;
	
	/**
	 * Called when a gesture starts. It refreshes the button states, which may have changed since
	 * binding (for example isOpened), and clears endAnim so the move loop in toggle runs again.
	 */
	@Override
	public void setInitialX(int x) {
		populateLeftMenu();
		initialX = x;
		endAnim = false;
	}

	@Override
	public void setDistDif(int x) {
		distDif = x;
	}
	
	@Override
	public void toggle(int distance) { }

	/**
	 * Repositions the row for one touch event, or settles it on release. Rows that are opening,
	 * REPO and git commit rows, and GIT_FILES rows while only one folder is open are never swiped.
	 */
	@Override
	public void toggle(int distance, MotionEvent ev) {

		MenuType.Type type = mItem.menuType;

		if(mItem.opening || type == Type.REPO
				|| type == Type.GIT_COMMITS || type == Type.GIT_COMMIT
				|| (ListMenuHelpers.openedFolderList.size() == 1 && type == Type.GIT_FILES)) {
			return;
		}

		// lastMoveDif spans from the sample before the last to the lift point, and lastTimeDif is
		// the time since the last move in nanoseconds. For example, xBeforeLast 300, a lift at 260
		// and 20 ms since the last move give -40 and 20,000,000, which animateEnding turns into a
		// speed of -2 px/ms.
		if((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && lastX != -1){

			int lastMoveDif = (int)(ev.getX() - xBeforeLast);
			int lastTimeDif = (int)(System.nanoTime() - lastTime);
			
			endAnim = true;
			lastX = -1;
			xBeforeLast = -1;
			
			this.animateEnding(lastMoveDif, lastTimeDif);
			return;
		}

		// firstMove is true only on the gesture's second event, so the direction is fixed by its
		// first two samples and stays fixed until the next gesture. Equal X counts as a swipe to
		// the right.
		if(firstMove && lastX!=-1){
			if(ev.getX() < lastX){
				swipeToLeft = true;
				swipeToRight = false;
			} else {
				swipeToLeft = false;
				swipeToRight = true;
			}
		}

		firstMove = lastX==-1;

		xBeforeLast = lastX;
		lastX = ev.getX();
		lastTime = System.nanoTime();

		int historicalSize = ev.getHistorySize();
		
		// Historical samples are replayed in order, then the event's own position, so the row
		// follows every pointer position; the loop stops once a lift has set endAnim.
		for(int i=0; i<=historicalSize && !endAnim ; i++){
			int currentX = (int)(i < historicalSize ? ev.getHistoricalX(i) : ev.getX());
			int dif = currentX - this.initialX;
			int signedDif = dif - this.distDif;

			// signedDif keeps the signed offset from the touch start, corrected by distDif; dif holds
			// its magnitude.
			dif = signedDif < 0 ? -signedDif : signedDif;

			// Drags the row left to reveal the check area. This branch is taken for a left swipe
			// while no left menu is open, or for a right swipe while the check area is already
			// open.
			if((swipeToLeft && !mItem.hasLeft) || (swipeToRight && mItem.hasRight)){

				if(!mItem.hasLeft)
					mLeftMenu.setVisibility(View.GONE);

				if(mItem.getType() == 0){
					mCheckImage.setVisibility(VISIBLE);
				}

				// With the check area open, the rest point is -mRightWidth, so the offset is
				// shifted by that amount. The translations set here are overwritten further down.
				if(mItem.hasRight){
					mHolder.setTranslationX(-mRightWidth);
					mCheckImage.setTranslationX(-mRightWidth);
					signedDif -= mRightWidth;
				}

				// Only plain files may be pulled freely as far as mRightWidth. For other types
				// minusOffset stays 0, so any leftward pull is damped from the start and the row
				// springs back on release.
				int minusOffset = 0;
				if(mItem.getType() == 0){
					minusOffset = mRightWidth;
				}

				// Past the rest point the extra pull is damped by a 2/3 power, giving rubber-band
				// resistance. For example, with minusOffset 60 and signedDif -185, the extra 125
				// becomes 25, so the row sits at -85.
				if(signedDif <= -minusOffset){
					dif = (int) (minusOffset + Math.pow((-signedDif)-minusOffset, 2d/3d));
					signedDif = signedDif < 0 ? -dif : dif;
				}
				else if(signedDif > 0){
					// A pull in the wrong direction is damped the same way. For example, signedDif 64
					// moves the row only 16.
					dif = (int) Math.pow(signedDif, 2d/3d);
					signedDif = signedDif < 0 ? -dif : dif;
				}

				mCheckImage.setTranslationX(signedDif);
				mHolder.setTranslationX(signedDif);

				// Beyond mRightWidth the check image stays pinned and widens to fill the gap: a
				// row at -85 gets a check area 85 wide.
				if(dif > mRightWidth && signedDif < 0){
					mCheckImage.setTranslationX(-mRightWidth);
					checkBoxParams.width = dif;
				}

			} else if(swipeToRight || (swipeToLeft && mItem.hasLeft)) {
				mLeftMenu.setVisibility(View.VISIBLE);
				mCheckImage.setVisibility(View.GONE);

				// An open menu rests at +mLeftWidth, so the drag offset is measured from there.
				if(mItem.hasLeft) {
					mHolder.setTranslationX(mLeftWidth);
					mLeftMenu.setTranslationX(mLeftWidth);
					signedDif += mLeftWidth;
				}

				// Overscroll past the open menu is damped by the 2/3 power. For example, with
				// mLeftWidth 200 and signedDif 264, the extra 64 becomes 16, so the row sits at
				// 216.
				if(signedDif >= mLeftWidth){
					dif = (int) (mLeftWidth + Math.pow((signedDif)-mLeftWidth, 2d/3d));
					signedDif = dif;
				}

				mLeftMenu.setTranslationX(signedDif);
				mHolder.setTranslationX(signedDif);

				// The menu stays pinned at mLeftWidth and widens to the row's offset, so no gap
				// shows between the menu and the row content.
				if(signedDif > mLeftWidth){
					leftContainerParams.width = dif;
					mLeftMenu.setTranslationX(mLeftWidth);
				}
				if(mLeftMenu.getTranslationX() < -mLeftWidth){
					mLeftMenu.setTranslationX(signedDif);
				}
				// Dragging an open menu past its closed position moves the row left only by the
				// 2/3 power of the distance: -27 becomes -9.
				if(mHolder.getTranslationX() < 0){
					signedDif = signedDif < 0 ? -signedDif : signedDif;
					mHolder.setTranslationX(-(float) Math.pow(signedDif, 2d/3d));
				}
			}

			invalidateAll();
		}

	}

	/**
	 * Converts the nanosecond interval to milliseconds to get the speed, then chooses the target
	 * from the locked direction and the sign of the last movement. For example, a left swipe
	 * ending with moveDif -40 on an unchecked plain file without a menu calls openRight(true),
	 * while the same swipe reversed at the end calls closeRight(false). When timeDif is 0 or
	 * neither direction is set, nothing is animated and the row stays where the drag left it.
	 */
	private void animateEnding(int moveDif, int timeDif){
		if(timeDif != 0){
			float speed =  (float)(moveDif / (timeDif/1000.0d/1000.0d));

			this.lastSpeed = speed;

			if(swipeToLeft) {
				if(moveDif <= 0){
					if(mItem.hasRight){
						closeRight(true);
					} else if(mItem.hasLeft) {
						closeLeft(true);
					} else if(mItem.getType() == 0){
						//cis opened
						openRight(true);
					} else {
						closeRight(true);
					}
				} else {

					if(mItem.hasRight){
						//vec je cis
						closeRight(false);
					} else if(mItem.hasLeft) {
						//vec je lijevo
						openLeft(true);
					} else {
						closeRight(false);
					}
				}
			} else if(swipeToRight) {
				// Continuing right either unchecks a checked row or opens the left menu.
				if(moveDif >= 0){
					if(mItem.hasRight){
						//vec je cis
						closeRight(true);
					} else {
						openLeft(true);
					}
				} else {
					if(mItem.hasRight){
						//vec je cis
						openRight(true);
					} else if(mItem.hasLeft) {
						closeLeft(true);
					} else {
						closeLeft(false);
					}
				}
			}
		}
	}
	
	/**
	 * Posted to the UI thread through the base activity so that it can be called off that thread.
	 * remove=false leaves the item in the adapter's checked list.
	 */
	@Override
	public void hideRight() {
		 AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				closeRight(true, false);
			}
        });
	}

	/**
	 * Posted to the UI thread in the same way; clickOnMenu uses it to close the menu after an
	 * action.
	 */
	@Override
	public void hideLeft() {
		AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				closeLeft(true);
			}
        });
		
	}
	
	public void showLeftMenu() {
		mHolder.setTranslationX(mLeftWidth);
		mLeftMenu.setTranslationX(0);
	}
	
	public void hideLeftMenu(){
		mHolder.setTranslationX(0);
	}

	/**
	 * Rebuilds the whole row from the bound item's state. Animations are stopped first so that
	 * their end listeners cannot move the rebound row, and removeLoader restores the icon before
	 * startRotation may replace it with the loader again.
	 */
	public void resetScreen() {
		stopAnimations();

		removeLoader();
		
		if (mItem.isOpened || mItem.opening) {
			showButton(false);
		} else if (mItem.pasteing) {
			showButton(false, true);
		} else {
			hideButton(false);
		}

		if (mItem.opening || mItem.pasteing)
			startRotation();

		// hasRight is checked first, so a row flagged both ways shows only the check area.
		if (mItem.hasRight) {
			mHolder.setTranslationX(-mRightWidth);
			if (checkBoxParams != null) {
				mCheckImage.setTranslationX(-mRightWidth);
				checkBoxParams.width = mRightWidth;
			}
			mCheckImage.setVisibility(VISIBLE);
			mLeftMenu.setVisibility(GONE);
		} 
		
		else if (mItem.hasLeft) {
			// This row becomes the adapter's open-menu view, and a different item still recorded
			// as open loses its hasLeft flag, so that item is drawn closed when its row is next
			// reset.
			parent.lastScrolledRightView = this;
			if(parent.lastScrolledRightItem != null && parent.lastScrolledRightItem!=mItem){
				parent.lastScrolledRightItem.hasLeft = false;
			}
			
			// showLeftMenu puts the menu at 0; once the params exist, the next step moves it to
			// mLeftWidth.
			showLeftMenu();
			
			if (leftContainerParams != null) {
				mLeftMenu.setTranslationX(mLeftWidth);
				leftContainerParams.width = mLeftWidth;
			}
			
			mLeftMenu.setVisibility(VISIBLE);
			mCheckImage.setVisibility(GONE);
		} else {
			
			// The adapter's view reference is dropped only when it points at this recycled row but
			// the recorded item is a different one.
			if(parent.lastScrolledRightItem != mItem && parent.lastScrolledRightView == this){
				parent.lastScrolledRightView = null;
			}
			
			if (mainParams != null) {
				mHolder.setTranslationX(0);
			}
			
			if (leftContainerParams != null) {
				mLeftMenu.setTranslationX(0);
				leftContainerParams.width = mLeftWidth;
			}
			mCheckImage.setVisibility(GONE);
			mLeftMenu.setVisibility(GONE);
		}
		
		invalidateAll();

		mTitle.setText(mItem.getName());

		mChmod.setText(Utils.makeChmodText(mItem));

		MenuType.Type type = mItem.menuType;

		if(type == Type.FOLDER || type == Type.REPO || type == Type.GIT_COMMITS
				|| type == Type.GIT_COMMIT || type == Type.GIT_FILES) {
			mFolder.setVisibility(View.VISIBLE);
		} else if(type == Type.FILE) {
			mFolder.setVisibility(View.INVISIBLE);
		} else {
			mFolder.setVisibility(View.INVISIBLE);
		}

		if(mItem.getSharedType() == ShareType.SHARED){
			mShareIcon.setVisibility(View.VISIBLE);
		} else {
			mShareIcon.setVisibility(View.INVISIBLE);
		}
		refreshOpened();

		// Cut items are drawn at half alpha until the flag clears.
		if (mItem.cutted)
			setInactive();
		else
			setActive();
	}
	
	/**
	 * Dispatches a left-menu button by its ID. Cut, copy, delete and download act only on
	 * plain-file File items and then close the menu; rename closes it for any item. Clone, chmod
	 * and share leave the menu open.
	 */
	public void clickOnMenu(View v){
		int viewID = v.getId();

		switch (viewID) {
			case R.id.cut_file:
				if (mItem.getType() == 0 && mItem instanceof File) {
					FileManipulation.cutFiles((File) mItem);
					hideLeft();
				}
				break;
	
			case R.id.copy_file: 
				if (mItem.getType() == 0 && mItem instanceof File) {
					FileManipulation.copyFiles((File) mItem);
					hideLeft();
				}
				break;		

			case R.id.delete_file: 
				if (mItem.getType() == 0 && mItem instanceof File) {
					mItem.delete(false);
					hideLeft();
				}
				break;
	
			case R.id.rename_file: 
				AppReferences.getBaseActivity().rename(mItem);
				hideLeft();
				break;
	
			case R.id.clone_file:
				if (mItem.getType() == 0) {
					AppReferences.getBaseActivity().clone(mItem);
				}
				break;
	
			case R.id.chmod_file: 
				AppReferences.getBaseActivity().showChmodDialog(mItem);
				break;
				
			case R.id.share_file:
				// The draft fields are cleared so that the share dialog opens without values from
				// an earlier share.
				mItem.draftShareName = null;
				mItem.draftComment = null;
				mItem.draftEmail = null;
				mItem.draftExpiresOn = null;
			
				AppReferences.getBaseActivity().showShareDialog(mItem, null);
				break;

			case R.id.download_file: 
				if (mItem.getType() == 0 && mItem instanceof File) {
					((File) getItem()).download(null);
					hideLeft();
				}
				break;
	
			// IDs not listed above only show a short toast.
			default:
				Toast.makeText(mContext, "UPS!", Toast.LENGTH_SHORT).show();
				break;
		}

	}
	
	/**
	 * Pairs with startRotation: the item's own icon is restored and the loader's spin is stopped.
	 */
	@Override
	public void removeLoader(){
		setFileIcon(mItem.getIconID(mContext));
		stopRotation();
	}

	public void stopRotation() {
		mIcon.endAnimation();
	}
	
	public void startRotation() {
		setFileIcon(R.drawable.loader);
		mIcon.startAnimation();
	}
	
	public void setFileIcon(int resource) {
		mIcon.setImageResource(resource);
	}

	public void showButton(boolean animate) {
		showButton(animate, false);

	}
	
	/**
	 * force lets a pasting item show the button whatever its type. Otherwise only folder-like
	 * types show it, and other types get an invisible button.
	 */
	public void showButton(boolean animate, boolean force) {
		MenuType.Type type = mItem.menuType;

		if(!(type == Type.FOLDER || force || type == Type.REPO || type == Type.GIT_COMMITS
				|| type == Type.GIT_COMMIT || type == Type.GIT_FILES) ) {
			mButton.setVisibility(View.INVISIBLE);
			return;
		}
		
		if (animate) {
			Animations.AnimateShrink(mButton, false, null);
		} else {
			mButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void hideButton(boolean animate) {
		MenuType.Type type = mItem.menuType;

		if(!(type == Type.FOLDER || type == Type.REPO || type == Type.GIT_COMMITS
				|| type == Type.GIT_COMMIT || type == Type.GIT_FILES) ) {
			mButton.setVisibility(View.INVISIBLE);
			return;
		}

		if (animate) {
			Animations.AnimateShrink(mButton, true, null);
		} else {
			mButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void stopAnimations(){
		// The end listeners are removed first: a cancel fires them, and they would start
		// animators that move the row after it is rebound.
		if(mAnimations != null) {
			mAnimations.removeAllListeners();
			mAnimations.cancel();
		}
		if(mAnimations2 != null) {
			mAnimations2.removeAllListeners();
			mAnimations2.cancel();
		}
	}
	
	/**
	 * Guards against duplicates, because openRight can run again on a row that is already checked.
	 */
	public void addToCheckedList(){
		if(!parent.checkedItems.contains(mItem)){
			parent.checkedItems.add(mItem);
		}
	}
	/**
	 * When the last check is removed, the footer switches back from the bottom menu that openRight
	 * showed.
	 */
	public void removeFromCheckedList(){
		parent.checkedItems.remove(mItem);
		
		if (parent.checkedItems.size() == 0) {
			ListMenuHelpers.listMenuFooter.showTopMenu();
		}
	}
	
	@Override
	public void setInactive() { setAlpha(0.5f); }
	
	@Override
	public boolean hasLeftOrRight() { return (mItem.hasLeft || mItem.hasRight); }

	/**
	 * Both closes are posted to the UI thread, so they run after this method returns.
	 */
	@Override
	public void hideLeftOrRight() {
		stopAnimations();
		
		if(mItem.hasRight)
			hideRight();
		
		if(mItem.hasLeft)
			hideLeft();	
	}

	@Override
	public void setActive() { setAlpha(1.0f); }
	
	/**
	 * Rebinds every row through the adapter, not just this one.
	 */
	public void refreshChmod() {
		parent.notifyDataSetChanged();
	}
	
	public void refreshOpened(){
		if (mItem.menuType == MenuType.Type.FILE) {
			if (mItem.isOpened) {
				mPink.setVisibility(View.VISIBLE);
			} else {
				mPink.setVisibility(View.INVISIBLE);
			}
		} else {
			mPink.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * stopDeleting undoes these steps: the button is hidden again, its background returns to green
	 * only after the hide animation ends, and the item icon is restored.
	 */
	@Override
	public void startDeleting() {
		mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.chmod_red));
		Animations.AnimateShrink(mButton, false, null);
		startRotation();
	}

	@Override
	public void stopDeleting() {
		Animations.AnimateShrink(mButton, true, null).addListener(new SimpleAnimatorListener(){
			public void onAnimationEnd(Animator animation) {
				mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.list_menu_green));
			}
        });
		removeLoader();
	}

	@Override
	public void startPasting() {
		Animations.AnimateShrink(mButton, false, null);
		startRotation();
	}

	@Override
	public void stopPasting() {
		Animations.AnimateShrink(mButton, true, null);
		removeLoader();
	}
	
	/**
	 * Collapses the row's height from its measured value to 0 over 100 ms by rewriting the height
	 * in its layout params on every frame; the caller's listener receives the animation callbacks,
	 * for example to remove the item once the row has collapsed.
	 */
	@Override
	public void remove(SimpleAnimatorListener listener) {
		final ValueAnimator va = ValueAnimator.ofInt(getMeasuredHeight(), 0);
		va.setDuration(100);
		if(listener != null) {
			va.addListener(listener);
		}
	    va.addUpdateListener(new AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		    	Integer value = (Integer) animation.getAnimatedValue();
		    	self.getLayoutParams().height = value.intValue();
		    	self.requestLayout();
		    }
	    });
	    va.start();
	}
	
	/**
	 * With bounce, all three swipe views slide to -leftBounceWidth and then the row content
	 * returns to 0 over 120 ms; without bounce they go straight to 0. The item's hasLeft flag and
	 * the adapter's record are cleared at once, before the animation runs.
	 */
	private void closeLeft(boolean bounce){
		int bounceInterval = 120;
		float toDistance = leftBounceWidth;

		if(!bounce){
			bounceInterval = 0;
			toDistance = 0;
		}

		// The distance is measured to the closed position 0, so the timing follows the release
		// speed over the travel left.
		float deltaDif = mHolder.getTranslationX();
		float deltaVrijeme = calculateDeltaTime(deltaDif);

		resetAnimations();

		mItem.hasLeft = false;
		
		if (parent.lastScrolledRightItem == mItem) {
			parent.lastScrolledRightItem = null;
		}
		
		mAnimations = Animations.AnimateTranslationX(mSwipeItems, mHolder.getTranslationX(), 0 -toDistance, null, (int) deltaVrijeme);
		
		final int finalBounceInterval = bounceInterval;
		final float finalToDistance = toDistance;
		
		// Any overscroll stretch of the menu is dropped immediately rather than animated.
		leftContainerParams.width = mLeftWidth;
		mLeftMenu.requestLayout();
		
		mAnimations.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(Animator animation) {
				mLeftMenu.setVisibility(View.GONE);
				
				if(bounce){
					mAnimations2 = Animations.AnimateTranslationX(mHolder, -finalToDistance, 0.0f, null, finalBounceInterval);
				}
				
			}
        });
	}

	/**
	 * With bounce, the row overshoots to mLeftWidth + leftBounceWidth while the menu widens by the
	 * same amount, and both settle back to mLeftWidth over 120 ms. The bounce is skipped when the
	 * row is already pulled past mLeftWidth, because it would overshoot further.
	 */
	private void openLeft(boolean bounce){
		mLeftMenu.setVisibility(View.VISIBLE);

		float bounceInterval = 120.0f;
		float toDistance = leftBounceWidth;

		if(mHolder.getTranslationX() > mLeftWidth){
			bounce = false;
		}

		if(!bounce){
			bounceInterval = 0.0f;
			toDistance = 0.0f;
		}

		float deltaDif = mHolder.getTranslationX() - mLeftWidth;
		
		float deltaVrijeme = calculateDeltaTime(deltaDif);
		
		// Opening a menu clears every checked row, and any other row's open menu is closed, so
		// that only one row is in an open state.
		parent.emptyChecked();
		
		mItem.hasLeft = true;

		if(parent.lastScrolledRightItem != null && parent.lastScrolledRightItem!=mItem){
			parent.lastScrolledRightItem.removeLeft();
			parent.lastScrolledRightItem = null;
		}
		
		parent.lastScrolledRightItem = mItem;
		parent.lastScrolledRightView = this;

		ListMenuHelpers.listMenuFooter.showTopMenu();
		
		resetAnimations();
		
		mAnimations = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), mLeftWidth+toDistance, null, (int) deltaVrijeme);

		if(bounce)
			mAnimations2 = Animations.AnimateTranslationX(mLeftMenu, mHolder.getTranslationX(), mLeftWidth, null, (int) deltaVrijeme);
		
		if(bounce){
			mAnimator = ValueAnimator.ofInt(leftContainerParams.width, leftContainerParams.width+leftBounceWidth);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.setDuration((long) deltaVrijeme);
		    mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	Integer value = (Integer) animation.getAnimatedValue();
			    	leftContainerParams.width = value;
			    	mLeftMenu.requestLayout();
			    }
		    });
		    mAnimator.start();
		} else {
			mAnimator = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.setDuration((long) deltaVrijeme);
		    mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	Integer value = (Integer) animation.getAnimatedValue();
			    	leftContainerParams.width = value;
			    	mLeftMenu.requestLayout();
			    }
		    });
		    mAnimator.start();
		}
		
		final float finalBounceInterval = bounceInterval;
		final boolean finalBounce = bounce;
		
		mAnimations.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(Animator animation) {
				
				if(finalBounce){
					
					mAnimations3 = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), mLeftWidth, null, (int) finalBounceInterval);
					
					mAnimator2 = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
					mAnimator2.setInterpolator(new LinearInterpolator());
					mAnimator2.setDuration((long) finalBounceInterval);
				    mAnimator2.addUpdateListener(new AnimatorUpdateListener() {
					    @Override
					    public void onAnimationUpdate(ValueAnimator animation) {
					    	Integer value = (Integer) animation.getAnimatedValue();
					    	leftContainerParams.width = value;
					    	mLeftMenu.requestLayout();
					    }
				    });
				    mAnimator2.start();
				    
				    invalidateAll();
				}
			}
        });

	}
	
	/**
	 * Used after a swipe, so unchecking also removes the item from the checked list.
	 */
	private void closeRight(boolean bounce){
		closeRight(bounce, true);
	}

	/**
	 * With bounce, the row content goes to +rightBounceWidth and then back to 0 over 100 ms. The
	 * check image shrinks back to mRightWidth and is hidden once the slide ends.
	 */
	private void closeRight(boolean bounce, boolean remove){

		int bounceInterval = 100;
		float toDistance = rightBounceWidth;

		if(!bounce){
			bounceInterval = 0;
			toDistance = 0;
		}

		final float deltaDif = mHolder.getTranslationX() - mRightWidth;
		final float deltaVrijeme = calculateDeltaTime(deltaDif);

		mItem.hasRight = false;

		if(remove)
			removeFromCheckedList();

		resetAnimations();

		mAnimations = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), 0 + toDistance, null, (int) deltaVrijeme);

		final float finalToDistance = toDistance;
		final int finalBounceInterval = bounceInterval;
		
		mAnimations.addListener(new SimpleAnimatorListener(){
			public void onAnimationEnd(Animator animation) {
				mCheckImage.setVisibility(View.GONE);

				if(bounce){
					mAnimations3 = Animations.AnimateTranslationX(mHolder, finalToDistance, 0.0f, null, finalBounceInterval);
				}
			}
		});


		// The check image starts from where its left edge currently appears: row offset plus its
		// stretched width minus mRightWidth.
		mAnimations2 = Animations.AnimateTranslationX(mCheckImage, mHolder.getTranslationX()+checkBoxParams.width-mRightWidth, 0 + toDistance, null, (int) deltaVrijeme);

		mAnimator = ValueAnimator.ofInt(checkBoxParams.width, mRightWidth);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setDuration((long) deltaVrijeme);
	    mAnimator.addUpdateListener(new AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		    	Integer value = (Integer) animation.getAnimatedValue();
		        checkBoxParams.width = value;
		        mCheckImage.requestLayout();
		    }
	    });
	    mAnimator.start();

	}
	
	/**
	 * With bounce, the row overshoots to -mRightWidth - rightBounceWidth while the check area
	 * widens by the same amount, and both settle back over 100 ms. The bounce is skipped when the
	 * row is already pulled past -mRightWidth. Checking a row adds it to the checked list, shows
	 * the footer's bottom menu and closes any open left menu.
	 */
	private void openRight(boolean bounce){
		mCheckImage.setVisibility(View.VISIBLE);

		float bounceInterval = 100.0f;
		float toDistance = rightBounceWidth;

		if(mHolder.getTranslationX() < - mRightWidth){
			bounce = false;
		}

		if(!bounce){
			bounceInterval = 0.0f;
			toDistance = 0.0f;
		}

		float deltaDif = mHolder.getTranslationX() - mRightWidth;
		float deltaVrijeme = calculateDeltaTime(deltaDif);

		mItem.hasRight = true;

		addToCheckedList();
		ListMenuHelpers.listMenuFooter.showBottomMenu();

		if(parent.lastScrolledRightItem != null){
			parent.lastScrolledRightItem.removeLeft();
			parent.lastScrolledRightItem = null;
		}

		resetAnimations();

		mAnimations = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(), -mRightWidth-toDistance, null, (int) deltaVrijeme);

		if(bounce)
			mAnimations2 = Animations.AnimateTranslationX(mCheckImage, mHolder.getTranslationX(), -mRightWidth, null, (int) deltaVrijeme);

		if(bounce){
			mAnimator = ValueAnimator.ofInt(checkBoxParams.width, checkBoxParams.width+rightBounceWidth);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.setDuration((long) deltaVrijeme);
		    mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	Integer value = (Integer) animation.getAnimatedValue();
			    	checkBoxParams.width = value;
			        mCheckImage.requestLayout();
			    }
		    });
		    mAnimator.start();
		} else {
			mAnimator = ValueAnimator.ofInt(checkBoxParams.width, mRightWidth);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.setDuration((long) deltaVrijeme);
		    mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	Integer value = (Integer) animation.getAnimatedValue();
			    	checkBoxParams.width = value;
			        mCheckImage.requestLayout();
			    }
		    });
		    mAnimator.start();
		}
		
		final float finalBounceInterval = bounceInterval;
		final boolean finalBounce = bounce;
		
		mAnimations.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(Animator animation) {
				
				if(finalBounce){
					
					mAnimations3 = Animations.AnimateTranslationX(mHolder, mHolder.getTranslationX(),
							-mRightWidth, null, (int) finalBounceInterval);
					
					mAnimator2 = ValueAnimator.ofInt(checkBoxParams.width, mRightWidth);
					mAnimator2.setInterpolator(new LinearInterpolator());
					mAnimator2.setDuration((long) finalBounceInterval);
				    mAnimator2.addUpdateListener(new AnimatorUpdateListener() {
					    @Override
					    public void onAnimationUpdate(ValueAnimator animation) {
					    	Integer value = (Integer) animation.getAnimatedValue();
					    	checkBoxParams.width = value;
					        mCheckImage.requestLayout();
					    }
				    });
				    mAnimator2.start();
				    invalidateAll();
				}
			}
        });
	}
	
	/**
	 * mAnimations is cancelled first. Cancelling runs its end listener, which may start a bounce
	 * animation in mAnimations2, mAnimations3 or mAnimator2, and the checks that follow cancel
	 * that animation too.
	 */
	private void resetAnimations(){
		if(mAnimations != null)
			mAnimations.cancel();
		
		if(mAnimations2 != null)
			mAnimations2.cancel();
		
		if(mAnimations3 != null)
			mAnimations3.cancel();

		if(mAnimator != null)
			mAnimator.cancel();

		if(mAnimator2 != null)
			mAnimator2.cancel();
	}

	/**
	 * Returns the absolute value of distance divided by lastSpeed, clamped between minTime and
	 * defaultTime, or defaultTime when the speed is 0. For example, 120 px at 2 px/ms gives 60,
	 * which is raised to 170 ms, and 600 px at 1.5 px/ms gives 400, which is cut to 250 ms.
	 */
	private float calculateDeltaTime(float deltaDif){
		float deltaTime = (deltaDif/lastSpeed);
		deltaTime = deltaTime < 0 ? -deltaTime : deltaTime;
		
		if(lastSpeed == 0.0f){
			deltaTime = defaultTime;
		}
		
		if(deltaTime > defaultTime)
			deltaTime = defaultTime;

		if(deltaTime < minTime)
			deltaTime = minTime;
		
		return deltaTime;
	}
}
