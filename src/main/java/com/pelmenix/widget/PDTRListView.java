package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;

/**
 * The ListView which is using PDTR (Pull Down To Refresh technology).
 * Extends the ListView and implements the OnScrollListener interface
 */
public class PDTRListView extends ListView implements AbsListView.OnScrollListener {
	// headers states
	private static final int PULL_TO_REFRESH = 0;
	private static final int REFRESHING = 1;
	private static final String TAG = "PullToRefreshListView";
	private Context mContext;
	private PullDownListener mPullDownListener;
	private DownloadUploadIndicator mRefreshLoader;
	private int mRefreshState;
	private View mRefreshView;
	private ViewGroup mRefreshViewParent;
	private View mRefreshViewPink;
	private float mLastMotionY;
	private int mLastPositionY = 0;
	private int mRequiredWidth;
	private float mResetSpeed;
	private OnScrollListener mOnScrollListener;
	private int mCurrentScrollState;
	private int mDifferenceSlop;
	private int mCurrentDifferenceSlop;
	private boolean mQuitInstant;
	private boolean mContinue = true;
	private boolean isMoving = false;
	private boolean inBetween = false;
	private boolean removing = false;

	/**
	 * Constructor
	 *
	 */
	public PDTRListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 *
	 */
	public PDTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 *
	 */
	public PDTRListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialize the required objects, attach listeners and set initial state
	 *
	 * @param context
	 *            - The context of Editor applicaiton
	 */
	private void init(Context context) {
		mContext = context;
		// Use context to create new view hierarchy
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// save inflated view to be attached to the parent once this view is
		// attached to the window
		mRefreshViewParent =
				(ViewGroup) inflater.inflate(R.layout.pull_to_refresh_header,
						this, false);

		// Assign gray background
		mRefreshView = mRefreshViewParent.findViewById(R.id.stretch_view_gray);
		mRefreshView.setVisibility(INVISIBLE);
		// Start with zero width
		mRefreshView.getLayoutParams().width = 0;

		// Assign pink background
		mRefreshViewPink =
				mRefreshViewParent.findViewById(R.id.stretch_view_pink);
		mRefreshViewPink.setVisibility(INVISIBLE);
		// Start with zero width
		mRefreshViewPink.getLayoutParams().width = 0;
		mRefreshViewPink.setAlpha(0);

		// Assign Drop object
		mRefreshLoader =
				(DownloadUploadIndicator) mRefreshViewParent
						.findViewById(R.id.refresh_loader);

		// Empty header view with zero height
		View header = new View(context);
		LayoutParams listViewHeaderLayout =
				new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		header.setLayoutParams(listViewHeaderLayout);
		addHeaderView(header);

		mDifferenceSlop =
				UnitConverter.withContext(context).dp2px(7.0F);
		// Starts equal to the fixed slop; onScroll drops it to zero when every item is visible so
		// any upward move cancels the pull.
		mCurrentDifferenceSlop = mDifferenceSlop;

		// The base listener is set to this view so it sees every scroll first; the public
		// setOnScrollListener only stores a delegate and never replaces it.
		super.setOnScrollListener(this);

	}

	/**
	 * Called once view is attached to Activity's window
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The header is placed in the parent rather than inside the list, so the parent must be a
		// FrameLayout; the null check avoids adding it twice on re-attach.
		if (mRefreshViewParent.getParent() == null)
			((FrameLayout) getParent()).addView(mRefreshViewParent);
		mRefreshViewParent.bringToFront();

		// Setup top margin for the header
		((MarginLayoutParams) mRefreshViewParent.getLayoutParams()).topMargin =
				UnitConverter.withContext(mContext).dp2px(-1);

		// Widths depend on the activity's screen, so they are computed on attach, not in init.
		calculateRequiredWidth();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Set the listener that will listen on scrolling of view
	 *
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Set the scrolling down listener
	 *
	 * @param onPullDownListener
	 */
	public void setPullDownListener(PullDownListener onPullDownListener) {
		// Only the first listener is kept; later calls are ignored.
		if (mPullDownListener == null) {
			mPullDownListener = onPullDownListener;
		}
	}

	/**
	 * Store the starting Y position of a touch if none is set yet
	 * @param event
	 */
	public void setFirstEvent(MotionEvent event) {
		// Zero means "no start recorded", so a touch at raw Y 0 is treated as unset.
		if (mLastMotionY == 0.0f) {
			mLastMotionY = event.getRawY();
		}
	}

	/**
	 * Reset the motion event
	 */
	public void resetMotion() {
		mLastMotionY = 0.0f;
	}

	/**
	 * Called on list view touch. This event triggers the pull down action both
	 * on tablet and phone
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (ListMenuHelpers.skipRefreshing() || mRefreshState == REFRESHING) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				isMoving = false;
			return super.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN && mLastMotionY == 0.0f) {
			mLastMotionY = event.getRawY();
		}

		// the pull was already cancelled during this gesture, just reset on lift
		if (event.getAction() == MotionEvent.ACTION_UP && mQuitInstant) {
			mQuitInstant = false;
			mContinue = true;
			isMoving = false;
			mLastMotionY = 0.0f; // reset this value
			return super.onTouchEvent(event);
		}

		// The scrolling will be performed in case scrolling is from the first
		// item
		if ((getFirstVisiblePosition() != 0 || mQuitInstant) && !inBetween) {
			mQuitInstant = true;
			mContinue = true;
			return super.onTouchEvent(event);
		}
		mQuitInstant = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// Save the y coordinate of touch action
			if (mLastMotionY == 0.0f) {
				mLastMotionY = event.getRawY();
			}

			// Moving more than the slop above the lowest point reached so far cancels the pull;
			// mLastPositionY only ever grows during a gesture.
			if ((event.getRawY() - mLastPositionY < -mDifferenceSlop)
					&& mRefreshState != REFRESHING) {
				removeLine();
				mQuitInstant = true;
				break;
			}
			if (mLastPositionY < event.getRawY()) {
				mLastPositionY = (int) event.getRawY();
			}

			isMoving = true;
			// Stretch only down, not up
			if (mContinue) {
				// mContinue is false after a refresh finished mid-gesture, so the lines do not
				// grow again until the finger lifts.
				applyHeaderPadding(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastMotionY = 0.0f;
			mQuitInstant = false;
			// re enable scroll bar
			if (!isVerticalScrollBarEnabled())
				setVerticalScrollBarEnabled(true);

			if (mRefreshState != REFRESHING) {
				removeLine();
			}
			mContinue = true;
			isMoving = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Apply the pull down action on movement of finger
	 *
	 * @param ev
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		if (mRefreshState != REFRESHING || getFirstVisiblePosition() == 0) {
			// Get historical points
			int historySize = ev.getHistorySize();
			// Checked against the gesture start rather than the lowest point; with a slop of zero
			// any upward move cancels.
			if (ev.getRawY() - mLastMotionY < -mCurrentDifferenceSlop) {
				removeLine();
				mQuitInstant = true;
				return;
			}
			// The historical samples are used, then the event's own position.
			for (int p = 0; p <= historySize; p++) {
				if (mRefreshState == REFRESHING) {
					break;
				}
				// Visible lines
				mRefreshView.setVisibility(VISIBLE);
				mRefreshViewPink.setVisibility(VISIBLE);

				if (mPullDownListener != null) {
					mPullDownListener.onSwipeToRefresh();
				}

				int sampleY = (int) (p < historySize ? ev.getHistoricalY(p) : ev.getY());
				// Calculate difference between the point where touch event was
				// triggered and where the current event occurred
				float historicalDifference = (sampleY - mLastMotionY);

				// the lines grow non-linearly with the pulled distance
				int newWidth =
						(int) (Math.pow(historicalDifference
								/ (mRequiredWidth / 1.7F),
								2.5F / mResetSpeed) * mRequiredWidth * 3.0
								* mResetSpeed);
				mRefreshView.getLayoutParams().width = newWidth;
				mRefreshView.invalidate();
				mRefreshView.requestLayout();

				mRefreshViewPink.getLayoutParams().width = newWidth;
				mRefreshViewPink
						.setAlpha(newWidth
								/ (mRequiredWidth / 1.2F));
				mRefreshViewPink.invalidate();
				mRefreshViewPink.requestLayout();

				// prepareForRefresh sets the state to REFRESHING, which breaks this loop on the
				// next sample, so the refresh fires once per pull.
				if (newWidth >= mRequiredWidth) {
					prepareForRefresh();
					onRefresh();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (ListMenuHelpers.skipRefreshing() || mRefreshState == REFRESHING
				|| mQuitInstant) {
			// The delegate still hears of the scroll.
			if (mOnScrollListener != null)
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			return;
		}

		// When all items fit on screen the list cannot scroll, and the delegate listener is not
		// told about this scroll.
		if (visibleItemCount == totalItemCount) {
			// don't pick up events if all of them are visible (no scrolling)
			mCurrentDifferenceSlop = 0; // discard all events
		} else {
			mCurrentDifferenceSlop = mDifferenceSlop;
			if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL) {
				if (firstVisibleItem == 0 && mContinue) {
					mRefreshState = PULL_TO_REFRESH;
					inBetween = false;
				} else if (firstVisibleItem == 1 && getChildAt(0) != null
						&& getChildAt(0).getTop() > -mDifferenceSlop) {
					inBetween = true;
				} else {
					inBetween = false;
					removeLine();
				}
			}

			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Make necessary changes to indicate the onRefresh action
	 */
	public void prepareForRefresh() {

		// Stretch both lines to the full width
		mRefreshView.getLayoutParams().width = mRequiredWidth;
		mRefreshView.requestLayout();
		mRefreshView.invalidate();
		mRefreshView.setVisibility(View.VISIBLE);

		mRefreshViewPink.getLayoutParams().width = mRequiredWidth;
		mRefreshViewPink.setAlpha(1f);
		mRefreshViewPink.requestLayout();
		mRefreshViewPink.invalidate();
		mRefreshViewPink.setVisibility(View.VISIBLE);

		// Set the state to onRefresh
		mRefreshState = REFRESHING;

		// Setup the header for refreshing
		mRefreshLoader.setVisibility(VISIBLE);
		mRefreshLoader.getLayoutParams().width = mRequiredWidth;

	}

	/**
	 * Called when the lines are pulled to the full width
	 */
	public void onRefresh() {

		if (mPullDownListener != null) {
			mPullDownListener.onRefresh();
		}
	}

	/**
	 * Remove line and set state to default
	 */
	public void onRefreshComplete() {

		removeLine();

		// A refresh ending while the finger is still down blocks restretching until the gesture
		// ends.
		if (isMoving) {
			mContinue = false;
		}

		// Reset state
		mRefreshState = PULL_TO_REFRESH;

		// update view
		if (getFirstVisiblePosition() == 0)
			invalidateViews();
	}

	/**
	 * Calculate how much width needs Pink and Gray line to stretch
	 */
	public void calculateRequiredWidth() {
		if (AppReferences.getBaseActivity().mScreen.isMobilePhone()) {
			mRequiredWidth =
					AppReferences.getBaseActivity().mScreen.getAvailableWidthPX();

			// This will calculate how to stretch pink and gray line when user
			// pulls the list
			mResetSpeed =
					(float) mRequiredWidth
							/ AppReferences.getBaseActivity().mScreen
									.calculateHeightPX();
			if (mResetSpeed < 1) {
				mResetSpeed = 1;
			}
			mRefreshViewParent.getLayoutParams().width = mRequiredWidth;

			mRefreshLoader.getLayoutParams().width = mRequiredWidth;
			mRefreshLoader.resetAnimation();
		} else {
			mRequiredWidth =
					(int) mContext
							.getResources()
							.getDimension(R.dimen.file_explorer_menu_width);
			mResetSpeed = 1;
		}
	}

	/**
	 * Animate line removal
	 */
	public void removeLine() {

		// Reset last position of touch event
		mLastPositionY = 0;

		if (mPullDownListener != null) {
			mPullDownListener.onCancelRefresh();
		}

		mRefreshLoader.setVisibility(GONE);

		// A shrink already running is not restarted; the flag clears only when it ends.
		if (!removing) {
			removing = true;
			ValueAnimator va =
					ValueAnimator.ofInt(mRefreshView.getLayoutParams().width, 0);
			va.setDuration(250);

			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int width = (Integer) animation.getAnimatedValue();
					mRefreshView.getLayoutParams().width = width;
					mRefreshView.requestLayout();
					mRefreshViewPink.getLayoutParams().width = width;
					mRefreshViewPink.requestLayout();
				}
			});

			va.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mRefreshView.setVisibility(INVISIBLE);
					mRefreshViewPink.setVisibility(INVISIBLE);
					mRefreshViewPink.setAlpha(0);
					removing = false;
				}
			});

			va.start();
		}
	}

	/**
	 * Interface to handle Pull To Refresh actions
	 */
	public interface PullDownListener {
		/**
		 * Called when onRefresh() is triggered
		 */
		public void onRefresh();

		/**
		 * Called on swipe process
		 */
		public void onSwipeToRefresh();

		/**
		 * Called whenever the lines are removed
		 */
		public void onCancelRefresh();
	}
}
