/*
 * A swipeable list row for one server, share or devbox entry. populate binds a Server item,
 * inflates the left action menu for its type, and restores icons, button, loader and open or
 * closed state from the item. Touch moves arrive through setInitialX, setDistDif and then toggle,
 * which drags the content and the left menu with damped overshoot. On release, animateEnding picks
 * open or close from the swipe direction and the speed of the last samples. The animations share
 * that speed and use the adapter's lastScrolledRightItem so that only one row keeps its menu open,
 * while taps on menu buttons go to clickOnMenu, which calls the box or file services and shows
 * dialogs through the base activity.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Animations;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicItemLayout;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.MenuAdapter;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.notifications.NotificationCenter;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Implements BasicItemLayout so the adapter, and the bound item through its layout field, can
 * drive loaders, buttons and swipe state on this row.
 */
public class MenuItemLayout extends RelativeLayout implements BasicItemLayout {
    private Context mContext;

    private TextView mTitle;
    private View mButton;
    private RotatingImageView icon;
    private RotatingImageView rightIcon;
    private View divider;

    private LinearLayout mLeftMenu;
    private View bottomBorder;
    /**
     * The bound item. Its hasLeft, opening and isOpened flags are both read and written here, and
     * its layout field points back at this row while bound.
     */
    private Server mItem;
    /**
     * Always given the same translation as trickMaker; the pair is stored in mSwipeParts so one
     * animator moves both together.
     */
    private View mSwipePart;
    private int mIconResource;
    /**
     * The icon view that spins while loading, chosen by setLoaderSide. It stays null until an item
     * with a GREEN_LLOADER or GREEN_RLOADER feedback is bound, and until then every rotation call
     * does nothing.
     */
    private RotatingImageView mLoader = null;
    private View trickMaker;
    private View[] mSwipeParts;
    private MenuAdapter parent;
    /**
     * Full width in pixels of the left menu for the bound item type; it is also the translation of
     * the content when the menu is open.
     */
    private int mLeftWidth;
    /**
     * Static, so it is shared by every row; each init writes 20dp converted to pixels into it.
     */
    private static int bounceWidth = 0;

    /**
     * Cached once the row is attached. Code below changes its width in place and then requests
     * layout rather than calling setLayoutParams.
     */
    private RelativeLayout.LayoutParams leftContainerParams = null;

    /**
     * Gesture origin: the drag offset for a sample is its X minus initialX minus distDif.
     */
    private int distDif = 0;
    private int initialX = 0;
    /**
     * Time in nanoseconds of the last move event, used on release to measure speed.
     */
    private long lastTime = System.nanoTime();
    /**
     * True only on the event after a gesture's first sample; the swipe direction is decided during
     * that event.
     */
    private boolean firstMove = false;
    /**
     * Static, so shared by all rows. The value -1 means no gesture is in progress; lastX and
     * xBeforeLast hold the two most recent X samples.
     */
    private static float lastX = -1;
    private static float xBeforeLast = -1;
    /**
     * Direction flags, set once per gesture from its first two samples and read by animateEnding
     * after release.
     */
    private boolean swipeToLeft = false;
    private boolean swipeToRight = false;
    /**
     * Set on release so that the remaining historical samples are skipped; setInitialX clears it
     * for the next gesture.
     */
    private boolean endAnim = false;


    public MenuItemLayout(Context context) {
        super(context);
        // -1 means there is no icon to restore once the loader stops.
        mIconResource = -1;
        init(context);
    }

    public MenuItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconResource = -1;
        init(context);
    }

    public MenuItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIconResource = -1;
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Width changes made during the swipe and the open/close animations all go to this same
        // params object.
        leftContainerParams = (LayoutParams) mLeftMenu.getLayoutParams();
        // Reads mItem, so populate is expected to have bound an item before the row is attached.
        populateLeftMenu();
    }

    private void init(Context context) {
        mIconResource = -1;
        mContext = context;
        // attachToRoot is true, so the inflated views become children of this layout and the
        // lookups below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.default_list_item, this, true);

        icon = (RotatingImageView) findViewById(R.id.type_icon);
        rightIcon = (RotatingImageView) findViewById(R.id.right_icon);
        mButton = findViewById(R.id.menu_item_button);
        mTitle = (TextView) findViewById(R.id.file_title);
        bottomBorder = findViewById(R.id.bottom_border);
        divider = findViewById(R.id.menu_item_border);
        mLeftMenu = (LinearLayout) findViewById(R.id.left_container);
        mSwipePart = findViewById(R.id.server_swipe);
        trickMaker = findViewById(R.id.trick_maker);
        // The swipe part and trickMaker are animated as one group through this array.
        mSwipeParts = new View[]{mSwipePart,trickMaker};
        // Bounce overshoot used by closeLeft, openLeft and closeRight.
        bounceWidth = UnitConverter.withContext(mContext).dp2px(20);
    }

    /**
     * Binds an item. The left menu is emptied and re-inflated on every call, so views and click
     * listeners from a previous item do not carry over. setItem runs before the other setters
     * because they read mItem.
     */
    public void populate(Server item,MenuAdapter parent) {
        this.parent = parent;
        mLeftMenu.removeAllViews();

        if(item.menuType == MenuType.Type.DEVBOX){
            LayoutInflater.from(mContext).inflate(R.layout.devbox_left_menu, mLeftMenu, true);
            // Devbox rows get their own menu layout and width dimension; every other type shares
            // the server menu.
            mLeftWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.devbox_left_menu_width);
        }else{
            LayoutInflater.from(mContext).inflate(R.layout.server_left_menu, mLeftMenu, true);
            mLeftWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.server_left_menu_width);
        }

        mLeftMenu.getLayoutParams().width = mLeftWidth;

        setItem(item);
        setLoaderSide(item.visualFeedback);
        setTitle(item.title);
        setIcons(item);

        // Runs last because it reads hasLeft, the item state and the loader chosen just above.
        resetScreen();

    }

    /**
     * Rebinds the same item and adapter, which re-inflates the menu and resets icons and state.
     */
    public void repopulate() {
        populate(mItem,parent);
    }

    private void setIcons(Server item) {
        // An icon value of -1 means none; resource 0 clears the image.
        if (-1 != item.icon) {
            icon.setImageResource(mItem.icon);
        } else if (icon.getResources() != null) {
            icon.setImageResource(0);
        }

        if (-1 != item.rightIcon) {
            rightIcon.setImageResource(item.rightIcon);
        } else if (rightIcon.getResources() != null) {
            rightIcon.setImageResource(0);
        }

        // shortBottom indents the bottom border by the row-height dimension; otherwise the border
        // starts at the left edge.
        if (item.shortBottom) {
            if (bottomBorder.getLayoutParams() != null) {
                ((ViewGroup.MarginLayoutParams) bottomBorder.getLayoutParams()).leftMargin = (int) mContext.getResources().getDimension(R.dimen.height_rows);
            }
        } else {
            if (bottomBorder.getLayoutParams() != null) {
                ((ViewGroup.MarginLayoutParams) bottomBorder.getLayoutParams()).leftMargin = 0;
            }
        }

        // INACTIVE servers show a plus icon and the right separator, replacing any rightIcon set
        // above.
        if (mItem.status == Server.ServerStatus.INACTIVE) {
            rightIcon.setImageResource(R.drawable.plus_icon);
            findViewById(R.id.right_separator).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.right_separator).setVisibility(INVISIBLE);
        }

        // The margin was changed in place, so the border must be laid out again to show it.
        bottomBorder.invalidate();
        bottomBorder.requestLayout();
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public BasicMenuItem getItem() {
        return mItem;
    }

    private void setItem(Server item) {
        // Detaches the previous item: its spinner is stopped if it was opening, and its layout
        // link is cleared, so an item's layout field only refers to the row now showing it.
        Server oldItem = (Server)getItem();
        if (null != oldItem) {
            if (oldItem.opening && oldItem.layout != null) {
                oldItem.layout.stopRotation();
            }
            oldItem.layout = null;
        }
        mItem = item;
        mItem.layout = this;
    }

    private void setLoaderSide(MenuType.VisualFeedback vf) {
        // Picks which icon spins and which resource to restore afterwards. Any other feedback
        // value leaves mLoader and mIconResource as they were.
        switch (vf) {
            case GREEN_LLOADER: {
                //left loader
                mLoader = icon;
                mIconResource = mItem.icon;
                break;
            }
            case GREEN_RLOADER: {
                //right loader
                mLoader = rightIcon;
                mIconResource = mItem.rightIcon;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void removeLoader() {
        // stopRotation already restores mIconResource; the image is set again here only when the
        // item has an icon.
        if (mLoader != null) {
            stopRotation();
            if (-1 != mIconResource) {
                mLoader.setImageResource(mIconResource);
            }
        }
    }

    @Override
    public void setActive() {
        // setActive and setInactive keep the title opacity and the item's inactive flag in step.
        mTitle.setAlpha(1f);
        mItem.inactive = false;
    }

    @Override
    public void setInactive() {
        mTitle.setAlpha(0.5f);
        mItem.inactive = true;
    }

    @Override
    public boolean hasLeftOrRight() {
        return mItem.hasLeft || mItem.hasRight;
    }

    @Override
    public void hideLeftOrRight() {
        // Running swipe animations are cancelled first, so closing starts from the current
        // position.
        stopAnimations();

        if (mItem.hasRight) {
            hideRight();
        }
        if (mItem.hasLeft) {
            hideLeft();
        }
    }

    public void stopAnimations() {
        // Cancels only mAnimations and mAnimations2; resetAnimations cancels all five handles.
        if (mAnimations != null) {
            mAnimations.cancel();
        }
        if (mAnimations2 != null) {
            mAnimations2.cancel();
        }
    }

    @Override
    public void stopRotation() {
        if (mLoader != null) {
            // The icon is restored before the spin ends, so the loader drawable is not left
            // showing.
            mLoader.setImageResource(mIconResource);
            mLoader.endAnimation();
        }
    }

    @Override
    public void startRotation() {
        if (mLoader != null) {
            mLoader.setImageResource(R.drawable.loader);
            mLoader.startAnimation();
        }
    }

    @Override
    public void showButton(boolean animate){
        // Only server, FTP or loader-feedback rows can show the button; every other type keeps it
        // invisible. AnimateShrink gets false when showing and true when hiding.
        if (mItem.menuType == MenuType.Type.SERVER || mItem.menuType == MenuType.Type.FTP
                || mItem.visualFeedback == MenuType.VisualFeedback.GREEN_RLOADER || mItem.visualFeedback == MenuType.VisualFeedback.GREEN_LLOADER) {
            if (animate) {
                Animations.AnimateShrink(mButton, false, null);
            } else {
                mButton.setVisibility(View.VISIBLE);
            }
        } else {
            mButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideButton(boolean animate){
        if (mItem.menuType == MenuType.Type.SERVER || mItem.menuType == MenuType.Type.FTP
                || mItem.visualFeedback == MenuType.VisualFeedback.GREEN_RLOADER || mItem.visualFeedback == MenuType.VisualFeedback.GREEN_LLOADER) {
            if (animate) {
                Animations.AnimateShrink(mButton, true, null);
            } else {
                mButton.setVisibility(View.INVISIBLE);
            }
        } else {
            mButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the row's look from the item without animation, after a bind.
     */
    private void resetScreen() {
        if(mLoader!=null){
            mLoader.endAnimation();
        }

        // Open or closed comes from hasLeft; justCloseLeft also clears that flag.
        if (mItem.hasLeft) {
            justOpenLeft();
        } else {
            justCloseLeft();
        }

        setActive();

        // The button shows for an item that is open or still opening.
        if (mItem.isOpened || mItem.opening) {
            showButton(false);
        } else {
            hideButton(false);
        }

        // A devbox that is not started has its title dimmed and its item marked inactive.
        if (mItem.menuType == MenuType.Type.DEVBOX) {
            if(((Devbox)mItem).getState() != Devbox.State.DevboxState_Started) setInactive();
        }

        if(mItem instanceof Devbox){
            // Stopped and Started are at rest, so the loader stops. Every destroying state keeps
            // the red deleting button and its spinner.
            switch (((Devbox)mItem).getState()) {
                case DevboxState_Stopped:
                    stopRotation();
                    break;
                case DevboxState_Started:
                    stopRotation();
                    break;
                case DevboxState_Destroying:
                    continueDeleting();
                    break;
                case DevboxState_Destroying2:
                    continueDeleting();
                    break;
                case DevboxState_Destroyed:
                    continueDeleting();
                    // A destroyed box also makes the file explorer refresh its list.
                    AppReferences.getFileExplorer().refreshCurrentList();
                    break;
                case DevboxState_PendingDestroy:
                    continueDeleting();
                    break;
                default:
                    // Every other devbox state is treated as busy and spins the loader.
                    startRotation();
            }
        }
    }

    /**
     * One listener is shared by every left-menu button; clickOnMenu dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickOnMenu(v);
        }
    };

    /**
     * Sets which left-menu buttons look enabled (alpha 1) or disabled (alpha 0.5) and attaches the
     * click listener.
     */
    private void populateLeftMenu() {
        if (mLeftMenu != null) {
            if (mItem.menuType != MenuType.Type.DEVBOX) {

                // Server ids -1 and -2 get a faded delete button and no delete listener. Negative
                // ids get a faded settings button. Share is enabled for every id except -5. For id
                // -3, for example, delete and share are enabled and settings is faded.
                if (mItem.getServerID() != -1 && mItem.getServerID() != -2) {
                    mLeftMenu.findViewById(R.id.delete_server).setAlpha(1f);
                } else {
                    mLeftMenu.findViewById(R.id.delete_server).setAlpha(0.5f);
                }

                if (mItem.getServerID() < 0) {
                    mLeftMenu.findViewById(R.id.settings_server).setAlpha(0.5f);
                } else {
                    mLeftMenu.findViewById(R.id.settings_server).setAlpha(1f);
                }

                if (mItem.getServerID() == -5) {
                    mLeftMenu.findViewById(R.id.settings_server).setOnClickListener(onClickListener);
                }

                if (mItem.getServerID() != -1 && mItem.getServerID() != -2) {
                    mLeftMenu.findViewById(R.id.delete_server).setOnClickListener(onClickListener);
                }
                if (mItem.getServerID() > 0) {
                    mLeftMenu.findViewById(R.id.settings_server).setOnClickListener(onClickListener);
                }
                if (mItem.getServerID() != -5) {
                    mLeftMenu.findViewById(R.id.share_server).setOnClickListener(onClickListener);
                    mLeftMenu.findViewById(R.id.share_server).setAlpha(1f);
                } else {
                    mLeftMenu.findViewById(R.id.share_server).setAlpha(0.5f);
                }

            } else {

                // Devbox baseline: play and stop start faded, and the state switch below enables
                // the one that applies.
                mLeftMenu.findViewById(R.id.alwayson_devbox).setAlpha(1f);
                mLeftMenu.findViewById(R.id.play_devbox).setAlpha(0.5f);
                mLeftMenu.findViewById(R.id.stop_devbox).setAlpha(0.5f);
                mLeftMenu.findViewById(R.id.restart_devbox).setAlpha(1f);
                mLeftMenu.findViewById(R.id.share_devbox).setAlpha(1f);
                mLeftMenu.findViewById(R.id.delete_devbox).setAlpha(1f);

                mLeftMenu.findViewById(R.id.delete_devbox).setOnClickListener(onClickListener);
                mLeftMenu.findViewById(R.id.alwayson_devbox).setOnClickListener(onClickListener);
                mLeftMenu.findViewById(R.id.play_devbox).setOnClickListener(onClickListener);
                mLeftMenu.findViewById(R.id.stop_devbox).setOnClickListener(onClickListener);
                mLeftMenu.findViewById(R.id.restart_devbox).setOnClickListener(onClickListener);
                mLeftMenu.findViewById(R.id.share_devbox).setOnClickListener(onClickListener);

                // Only Stopped and Started enable one of play or stop. In any other state both
                // stay faded, so clickOnMenu ignores taps on them.
                switch(((Devbox)mItem).getState()){
                    case DevboxState_Stopped:
                        mLeftMenu.findViewById(R.id.play_devbox).setAlpha(1f);
                        mLeftMenu.findViewById(R.id.stop_devbox).setAlpha(0.5f);
                        break;
                    case DevboxState_Started:
                        mLeftMenu.findViewById(R.id.stop_devbox).setAlpha(1f);
                        mLeftMenu.findViewById(R.id.play_devbox).setAlpha(0.5f);
                        break;
                }
            }
        }
    }

    /**
     * Used to coordinate between Menu item and Animations for swipe
     */
    @Override
    public void setInitialX(int x) {
        // Called at the start of a gesture, so the menu's enabled buttons reflect the item's
        // current state before it is revealed.
        populateLeftMenu();
        initialX = x;
        endAnim = false;
    }

    @Override
    public void setDistDif(int x) {
        distDif = x;
    }

    @Override
    public void resetName() {
        // Uses getName rather than the title field, then re-applies the open position if the menu
        // is open.
        setTitle(mItem.getName());
        if (mItem.hasLeft) {
            justOpenLeft();
        }
        requestLayout();
    }

    @Override
    public void toggle(int distance,MotionEvent ev) {
        // Rows whose item is opening, and header, information and add-entry rows, do not swipe.
        if(mItem.opening
                || (mItem.menuType == MenuType.Type.ADD_FTP ||  mItem.menuType == MenuType.Type.ADD_DROPBOX || mItem.menuType == MenuType.Type.ADD_GITHUB
                        || mItem.menuType == MenuType.Type.HEADER || mItem.menuType == MenuType.Type.INFORMATION || mItem.menuType == MenuType.Type.ADD_DEVBOX)){
                return;
        }

        // Release path. It only runs if this gesture recorded a sample, since lastX is -1
        // otherwise.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && lastX != -1) {
            // Distance over the last two samples; for example, xBeforeLast 300 and release at 260
            // give -40.
            int dif = (int) (ev.getX() - xBeforeLast);
            // Nanoseconds since the last move event.
            int vrijeme = (int) (System.nanoTime() - lastTime);
            endAnim = true;
            lastX = -1;
            xBeforeLast = -1;
            animateEnding(dif, vrijeme);

        } else {

            // On a gesture's second event, comparing it with the first sample fixes the direction
            // for the rest of the gesture: firstMove was set on the first event and is cleared on
            // this one.
            if (firstMove && lastX != -1) {
                if (ev.getX() < lastX) {
                    swipeToLeft = true;
                    swipeToRight = false;
                } else {
                    swipeToLeft = false;
                    swipeToRight = true;
                }
            }

            firstMove = lastX == -1;
            xBeforeLast = lastX;
            lastX = ev.getX();
            lastTime = System.nanoTime();

            // The batched historical samples are applied, then the current X, so a move event
            // with no history still moves the row.
            int historySize = ev.getHistorySize();
            for (int p = 0; p <= historySize; p++) {
                if(endAnim){
                    break;
                }
                int currentX = (int) (p < historySize ? ev.getHistoricalX(p) : ev.getX());

                // Recomputed from initialX for every sample, so errors do not build up across
                // events.
                int diferenca = currentX - initialX;

                diferenca -= distDif;

                int absdiferenca = diferenca;
                if (absdiferenca < 0) absdiferenca = -absdiferenca;

                divider.setVisibility(INVISIBLE);

                // movement past the limits is damped by a power of 2/3
                if (swipeToLeft && !mItem.hasLeft) {
                    // With the limit at 0, any leftward drag is damped; for example, -27 gives 0 +
                    // 27^(2/3) = 9, so the content moves to -9.
                    int maxTransition = 0;
                    if (!mItem.hasLeft)
                        mLeftMenu.setVisibility(View.GONE);

                    if (diferenca <= -maxTransition) {
                        int pomoc = (int) (maxTransition + Math.pow(-diferenca - maxTransition, 0.6666666666666666));
                        if (diferenca < 0)
                            diferenca = -pomoc;
                        else
                            diferenca = pomoc;
                    } else if (diferenca > 0) {
                        // A rightward drag during a left swipe of a closed row is damped too, with
                        // 8 becoming 4, and the divider stays visible.
                        divider.setVisibility(View.VISIBLE);

                        int pomoc = (int) Math.pow(diferenca, 0.6666666666666666);
                        if (diferenca < 0)
                            diferenca = -pomoc;
                        else
                            diferenca = pomoc;
                    }

                    mSwipePart.setTranslationX(diferenca);
                    trickMaker.setTranslationX(diferenca);
                } else if (swipeToRight || (swipeToLeft && mItem.hasLeft)) {
                    // Covers a right swipe, or a left swipe while the menu is open.
                    mLeftMenu.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    // When the menu is open, the offset is shifted by the menu width so the drag
                    // starts from the open position; with mLeftWidth 200, a drag of -50 gives 150.
                    if (mItem.hasLeft) {
                        mSwipePart.setTranslationX(mLeftWidth);
                        trickMaker.setTranslationX(mLeftWidth);
                        mLeftMenu.setTranslationX(0);
                        diferenca += mLeftWidth;
                    }

                    // A drag past full width is damped; 264 becomes 200 + 64^(2/3) = 216.
                    if (diferenca >= mLeftWidth) {
                        absdiferenca = (int) (mLeftWidth + Math.pow(diferenca - mLeftWidth, 0.6666666666666666));
                        diferenca = absdiferenca;

                    }
                    // The menu trails the content by its own width, so at 150 it sits at -50 and
                    // shows its right part.
                    mLeftMenu.setTranslationX(diferenca-mLeftWidth);
                    mSwipePart.setTranslationX(diferenca);
                    trickMaker.setTranslationX(diferenca);
                    // Beyond full width, the container is widened to the damped width and pinned
                    // at 0, so the menu stretches to fill the gap instead of sliding.
                    if (diferenca > mLeftWidth) {
                        leftContainerParams.width = absdiferenca;
                        mLeftMenu.setTranslationX(0);
                    }
                    if (mLeftMenu.getTranslationX() < -mLeftWidth) {
                        mLeftMenu.setTranslationX(diferenca - mLeftWidth);
                    }

                    // If the content would pass its closed position to the left, that excess is
                    // damped again from its absolute value, so -8 becomes -4.
                    if (mSwipePart.getTranslationX() < 0) {
                        if (diferenca < 0) diferenca = -diferenca;
                        mSwipePart.setTranslationX(-(float) Math.pow(diferenca, 0.6666666666666666));
                        trickMaker.setTranslationX(-(float) Math.pow(diferenca, 0.6666666666666666));
                        divider.setVisibility(INVISIBLE);
                    }
                }
                invalidateAll();
            }

        }
    }


    @Override
    public void toggle(int distance) {
    }

    /**
     * Needed after changes made in place to translations and to leftContainerParams.width.
     */
    private void invalidateAll() {
        mSwipePart.requestLayout();
        trickMaker.requestLayout();
        mLeftMenu.requestLayout();
    }

    private void animateEnding(int moveDif, int time) {
        // When no time has passed, nothing is animated and the row stays where it was dragged.
        if (time != 0) {
            // Speed in pixels per millisecond: 20,000,000 ns is 20 ms, so -40 px gives -2.
            float speed = (float) (moveDif / ((time / 1000.0) / 1000.0));
            // Saved for calculateDeltaTime in the open or close animation started next.
            lastSpeed = speed;
            if (swipeToLeft) {
                // On a left swipe that ends still moving left, the menu closes if open; otherwise
                // the content bounces back from its leftward stretch.
                if (moveDif <= 0) {
                    if (mItem.hasLeft) {
                        closeLeft(true);
                    } else {
                        closeRight(true);
                    }
                } else {
                    // If the finger turned back right, an open menu is re-opened, and a closed row
                    // settles at 0 without bounce.
                    if (mItem.hasLeft) {
                        openLeft(true);
                    } else {
                        closeRight(false);
                    }
                }
            } else if (swipeToRight) {
                // On a right swipe that ends moving right, the menu opens with bounce; otherwise
                // it closes, bouncing only if it had been open.
                if (moveDif >= 0) {
                    openLeft(true);
                } else {
                    if (mItem.hasLeft) {
                        closeLeft(true);
                    } else {
                        closeLeft(false);
                    }
                }
            }

        }
    }

    /**
     * Snaps to the open position without animation. It does not set hasLeft; callers rely on it
     * already being true.
     */
    private void justOpenLeft() {
        if (leftContainerParams != null) leftContainerParams.width = mLeftWidth;
        mLeftMenu.setVisibility(View.VISIBLE);
        divider.setVisibility(View.INVISIBLE);

        mSwipePart.setTranslationX(mLeftWidth);
        trickMaker.setTranslationX(mLeftWidth);

        invalidateAll();
    }

    /**
     * Snaps closed without animation and clears hasLeft.
     */
    private void justCloseLeft() {
        if (leftContainerParams != null) leftContainerParams.width = mLeftWidth;

        mItem.hasLeft = false;
        mLeftMenu.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        mSwipePart.setTranslationX(0);
        trickMaker.setTranslationX(0);
        invalidateAll();
    }

    /**
     * Handles kept so that resetAnimations can cancel every running slide, bounce and width
     * animation before a new one starts.
     */
    private AnimatorSet mAnimations;
    private AnimatorSet mAnimations2;
    private AnimatorSet mAnimations3;
    /**
     * Duration limits in milliseconds applied by calculateDeltaTime.
     */
    private static final float defaultTime = 170f;
    private static final float minTime = 100f;
    private  ValueAnimator mAnimator;
    private  ValueAnimator mAnimator2;
    /**
     * Closes the menu by sliding the content past 0 to -bounceWidth and then back to 0 over 100
     * ms. Without bounce it goes straight to 0.
     */
    private void closeLeft(boolean bounce) {
        float endDistance = bounceWidth;
        int bounceInterval = 100;
        // Content already at 0 is closed, so it does not bounce.
        if (mSwipePart.getTranslationX() == 0) {
            //is already closed
            bounce = false;

        }
        if (!bounce) {
            endDistance = 0;
            bounceInterval = 0;
        }
        // Duration comes from the distance still to travel and the last release speed.
        float razlika = mSwipePart.getTranslationX();
        float vrijeme = calculateDeltaTime(razlika);

        // Cancelled first so that two animators do not fight over the same translation.
        resetAnimations();

        // Cleared at once, not at the end of the animation, so the item reads as closed while it
        // slides.
        mItem.hasLeft = false;

        if (parent.lastScrolledRightItem == mItem) {
            parent.lastScrolledRightItem = null;
        }

        // The overshoot target is -bounceWidth.
        mAnimations = Animations.AnimateTranslationX(mSwipeParts, mSwipePart.getTranslationX(), 0 - endDistance, null, (int) vrijeme);
        // The menu slides with the content and ends a full menu width further left, out of view.
        mAnimations3 = Animations.AnimateTranslationX(mLeftMenu, mLeftMenu.getTranslationX(), (0 - endDistance) - mLeftWidth, null, (int) vrijeme);

        final float finalEndDistance = endDistance;
        final int finalBounceInterval = bounceInterval;
        final boolean finalBounce = bounce;
        mAnimations.addListener(new SimpleAnimatorListener() {
            // At the end, the menu is hidden, its width is restored after any stretch, and the
            // short bounce back to 0 starts.
            public void onAnimationEnd(Animator a) {
                mLeftMenu.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                leftContainerParams.width = mLeftWidth;
                mLeftMenu.requestLayout();

                if (finalBounce) {
                    mAnimations2 = Animations.AnimateTranslationX(mSwipeParts, -finalEndDistance, 0, null, finalBounceInterval);
                }

            }
        });

    }

    /**
     * Opens the menu: the content overshoots to mLeftWidth + bounceWidth while the container grows
     * by bounceWidth, then both settle over 100 ms.
     */
    private void openLeft(boolean bounce) {
        mLeftMenu.setVisibility(View.VISIBLE);
        float endDistance = bounceWidth;
        float bounceInterval = 100;
        // Already stretched past full width, so it settles without bounce.
        if (mSwipePart.getTranslationX() > mLeftWidth) {
            //is already open
            bounce = false;
        }
        if (!bounce) {
            endDistance = 0;
            bounceInterval = 0;
        }

        // Negative when coming from closed; calculateDeltaTime takes the absolute value.
        float razlika = mSwipePart.getTranslationX() - mLeftWidth;
        float vrijeme = calculateDeltaTime(razlika);

        mItem.hasLeft = true;

        // Any other row that is open is closed first, so only one menu stays open at a time.
        if (parent.lastScrolledRightItem != null) {
            //reset the item in case it was opened
            if (parent.lastScrolledRightItem != mItem) {
                parent.lastScrolledRightItem.removeLeft();
                parent.lastScrolledRightItem = null;
            }
        }
        parent.lastScrolledRightItem = mItem;
        parent.lastScrolledRightView = this;

        // Opening a row also shows the footer's top menu.
        ListMenuHelpers.listMenuFooter.showTopMenu();
        resetAnimations();
        mAnimations = Animations.AnimateTranslationX(mSwipeParts, mSwipePart.getTranslationX(), mLeftWidth + endDistance, null, (int) vrijeme);
        // Without bounce, a stretched container shrinks back to mLeftWidth over the same duration
        // as the slide.
        if (!bounce) {
            mAnimator = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration((long) vrijeme);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    leftContainerParams.width = (Integer) valueAnimator.getAnimatedValue();
                    mLeftMenu.requestLayout();
                }
            });
            mAnimator.start();
        } else {
            // With bounce, the menu slides to 0 while its container widens by bounceWidth to match
            // the overshoot.
            mAnimations2 = Animations.AnimateTranslationX(mLeftMenu, mLeftMenu.getTranslationX(), 0, null, (int) vrijeme);

            mAnimator = ValueAnimator.ofInt(leftContainerParams.width, leftContainerParams.width + bounceWidth);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration((long) vrijeme);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    leftContainerParams.width = (Integer) valueAnimator.getAnimatedValue();
                    mLeftMenu.requestLayout();
                }
            });
            mAnimator.start();

        }
        final float finalBounceInterval = bounceInterval;
        final boolean finalBounce = bounce;
        mAnimations.addListener(new SimpleAnimatorListener() {
            // After the overshoot, the content and the width settle back to mLeftWidth over
            // bounceInterval; without bounce the width is simply snapped.
            public void onAnimationEnd(Animator a) {

                divider.setVisibility(View.VISIBLE);
                if (finalBounce) {
                    mAnimations3 = Animations.AnimateTranslationX(mSwipeParts,  mSwipePart.getTranslationX(), mLeftWidth, null, (int) finalBounceInterval);
                    mAnimator2 = ValueAnimator.ofInt(leftContainerParams.width, mLeftWidth);
                    mAnimator2.setInterpolator(new LinearInterpolator());
                    mAnimator2.setDuration((long) finalBounceInterval);
                    mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            leftContainerParams.width = (Integer) valueAnimator.getAnimatedValue();
                            mLeftMenu.requestLayout();
                        }
                    });
                    mAnimator2.start();
                    invalidateAll();
                } else {
                    leftContainerParams.width = mLeftWidth;
                    mLeftMenu.requestLayout();
                }

            }
        });


    }

    /**
     * Returns content to 0 from a leftward stretch of a closed row, overshooting to +bounceWidth
     * first and settling over 80 ms when bouncing.
     */
    private void closeRight(final boolean bounce) {
        int endDistance = bounceWidth;
        int bounceInterval = 80;
        if (!bounce) {
            endDistance = 0;
            bounceInterval = 0;
        }

        float razlika = mSwipePart.getTranslationX();
        float vrijeme = calculateDeltaTime(razlika);

        resetAnimations();
        final int finalEndDistance = endDistance;
        final int finalBounceInterval = bounceInterval;
        // The overshoot target is +bounceWidth, or 0 without bounce.
        mAnimations = Animations.AnimateTranslationX(mSwipeParts, mSwipePart.getTranslationX(), 0 + finalEndDistance, null, (int) vrijeme);
        mAnimations.addListener(new SimpleAnimatorListener() {
            public void onAnimationEnd(Animator a) {
                divider.setVisibility(View.VISIBLE);
                if (bounce) {
                    mAnimations3 = Animations.AnimateTranslationX(mSwipeParts, finalEndDistance, 0, null, finalBounceInterval);
                }
            }
        });

    }

    @Override
    public void hideLeft() {
        // Posted to the UI thread, so it can be called from network callbacks and other threads.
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
    public void startPasting() {

    }


    @Override
    public void stopPasting() {

    }

    @Override
    public void startDeleting() {
        // Red button shown with an animation, plus a spinner, while a delete runs.
        mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.chmod_red));
        Animations.AnimateShrink(mButton, false, null);
        startRotation();
    }

    public void continueDeleting() {
        mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.chmod_red));
        // Same look as startDeleting but without animation; scaleY is forced to 1 so the button is
        // fully shown when a row is rebound in the middle of a delete.
        mButton.setScaleY(1);
        mButton.setVisibility(View.VISIBLE);
        startRotation();
    }

    @Override
    public void stopDeleting() {
        // The green background returns only after the shrink ends, so the red button never turns
        // green while visible.
        Animations.AnimateShrink(mButton, true, null).addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.list_menu_green));
            }
        });
        removeLoader();
    }

    @Override
    public void remove(SimpleAnimatorListener listener) {

        // Collapses the row's height from its measured value to 0 over 100 ms; the optional
        // listener receives the animation's end callbacks.
        ValueAnimator va = ValueAnimator.ofInt(getMeasuredHeight(), 0);
        va.setDuration(100);
        if (listener != null)
            va.addListener(listener);
        // Update Height
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Changed in place, so requestLayout is needed each frame.
                getLayoutParams().height = value;
                requestLayout();
            }
        });
        va.start();
    }

    private float lastSpeed = 0;
    /**
     * Returns an animation time in ms: the distance divided by lastSpeed, made positive and
     * clamped to 100..170. For example, 300 px at 2 px/ms gives 150, and 50 px gives 25, clamped
     * to 100.
     */
    private float calculateDeltaTime(float razlika) {
        float vrijeme = razlika / lastSpeed;

        if(vrijeme < 0) vrijeme = -vrijeme;
        // With no recorded speed the division result is not usable, so the default time replaces
        // it.
        if(lastSpeed == 0){
            vrijeme = defaultTime;
        }
        if (vrijeme > defaultTime) vrijeme = defaultTime;
        if (vrijeme < minTime) vrijeme = minTime;

        return vrijeme;
    }

    private void clickOnMenu(View v) {


        // Play and stop are refreshed from the current box state before the disabled check below,
        // so a tap is judged against the state at tap time.
        if (mItem instanceof Devbox) {
            switch (((Devbox)mItem).getState()) {
                case DevboxState_Stopped:
                    mLeftMenu.findViewById(R.id.play_devbox).setAlpha(1f);
                    mLeftMenu.findViewById(R.id.stop_devbox).setAlpha(0.5f);
                    break;
                case DevboxState_Started:
                    mLeftMenu.findViewById(R.id.stop_devbox).setAlpha(1f);
                    mLeftMenu.findViewById(R.id.play_devbox).setAlpha(0.5f);
                    break;
                default:
                    break;
            }
        }

        int viewID = v.getId();
        // half-transparent entries are disabled
        if (v.getAlpha() == 0.5f) return;

        switch (viewID) {
            case R.id.alwayson_devbox: {
                NotificationCenter.startFastMode();
                hideLeft();
                startRotation();
                // Requests the opposite of the current always-on value. The local flag flips only
                // when the response has success equal to 1, and the spinner stops either way.
                BoxesService.getInstance().alwaysOnBox(((Devbox)mItem).getBoxToken(), !((Devbox) mItem).isAlwayson(), new JsonHttpResponseHandler() {
                    public void onSuccess(final JSONObject response) {
                        if (response.optInt("success") == 1) {
                            ((Devbox) mItem).swapAlwayson();
                        }
                        stopRotation();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        stopRotation();
                    }
                });
                break;
            }
            case R.id.play_devbox: {
                NotificationCenter.startFastMode();
                hideLeft();
                startRotation();
                // Both handlers are empty, so the row's spinner keeps running after the request.
                BoxesService.getInstance().startBox(((Devbox)mItem).getBoxToken(), new JsonHttpResponseHandler() {
                    public void onSuccess(final JSONObject response) {
                    }
                    public void onFailure(Throwable throwable, String errorResponse) {
                    }
                });
                break;
            }
            case R.id.stop_devbox: {
                NotificationCenter.startFastMode();
                hideLeft();
                startRotation();
                BoxesService.getInstance().stopBox(((Devbox)mItem).getBoxToken(), new JsonHttpResponseHandler() {
                    public void onSuccess(final JSONObject response) {
                    }
                    public void onFailure(Throwable throwable, String errorResponse) {
                    }
                });
                break;
            }
            case R.id.restart_devbox: {
                NotificationCenter.startFastMode();
                hideLeft();
                startRotation();
                BoxesService.getInstance().restartBox(((Devbox)mItem).getBoxToken(), new JsonHttpResponseHandler() {
                    public void onSuccess(final JSONObject response) {
                    }
                    public void onFailure(Throwable throwable, String errorResponse) {
                    }
                });
                break;
            }
            // No break here, so a devbox share runs the same code as a server share.
            case R.id.share_devbox: {
            }
            case R.id.share_server: {
                // Draft fields are cleared so the share dialog opens empty.
                mItem.draftShareName = null;
                mItem.draftComment = null;
                mItem.draftEmail = null;
                mItem.draftExpiresOn = null;
                AppReferences.getBaseActivity().showShareDialog(mItem, null);
                break;
            }
            case R.id.delete_devbox: {
                NotificationCenter.startFastMode();
                hideLeft();
                final int icon = R.drawable.devbox1;
                AppReferences.getBaseActivity().showDelete(getItem().getName(), new Dialog.Callback() {
                    @Override
                    public void onSuccess() {
                        startDeleting();
                        // The response handler is empty; the row stays in its deleting look.
                        BoxesService.getInstance().destroyBox(((Devbox)mItem).getBoxToken(), new JsonHttpResponseHandler() {
                        });
                    }

                    @Override
                    public void onFailure() {
                    }
                }, icon);
                break;
            }
            case R.id.delete_server: {
                hideLeft();
                // Only ids above 0, and ids -3 and -6, can be deleted through the file service.
                if ((mItem.getServerID() > 0 || mItem.getServerID() == -3 || mItem.getServerID() == -6)) {
                    final int icon = mItem.getIconID(mContext);
                    AppReferences.getBaseActivity().showDelete(getItem().getName(), new Dialog.Callback() {
                        @Override
                        public void onSuccess() {
                            startDeleting();
                            FilesService.getInstance().deleteFtpServer(mItem.getServerID(), new JsonHttpResponseHandler() {
                                public void onSuccess(final JSONObject response) {
                                    // After deletion succeeds, the list is refreshed and the row
                                    // collapses whether or not the refresh succeeds.
                                    AppReferences.getFileExplorer().refreshCurrentList(new Dialog.Callback(){

                                        @Override
                                        public void onSuccess() {
                                            remove(null);
                                        }

                                        @Override
                                        public void onFailure() {
                                            remove(null);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(Throwable e, JSONObject errorResponse) {
                                    // Both failure overloads return the button and icon to their
                                    // normal look.
                                    stopDeleting();
                                }

                                @Override
                                public void onFailure(Throwable throwable, String errorResponse) {
                                    stopDeleting();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, icon);

                } else if (mItem.getServerID() == -5) {
                    // Share rows (id -5) pass the share title, a fixed literal and the share ID
                    // joined into one string. On confirm, the entry is removed from the app's
                    // share list and the default view is refreshed.
                    AppReferences.getBaseActivity().showDeleteShare(mItem.getShareTitle() + "q1w2e3r4t5y6u7i8o9p0zaxscdvfbgnhmj" + mItem.getShareID(), new Dialog.Callback() {
                        @Override
                        public void onSuccess() {
                            AppData.shareList.remove(mItem);
                            AppReferences.getFileExplorer().refreshDefault();

                        }

                        @Override
                        public void onFailure() {
                        }
                    }, R.drawable.share);
                } else {
                    // Every other id gets an error dialog instead, with the github icon for -4 and
                    // no icon otherwise.
                    int icon = 0;
                    if (mItem.getServerID() == -4) {
                        icon = R.drawable.github;
                    }
                    AppReferences.getBaseActivity().showNoResourceError(icon, mItem.title, "Please log into the web version to edit this resource.");
                }
                break;
            }
            case R.id.settings_server:{
                hideLeft();
                // The edit dialog opens only for positive ids of FTP or DEVBOX type; the menu
                // closes in every case.
                if (mItem.getServerID() > 0 && mItem.menuType == MenuType.Type.FTP) {
                    AppReferences.getBaseActivity().showEditFTPDialog(mItem);
                }
                if (mItem.getServerID() > 0 && mItem.menuType == MenuType.Type.DEVBOX) {
                    AppReferences.getBaseActivity().showEditFTPDialog(mItem);
                }
            }
            break;
            default: {
                // An unrecognised view id only shows a short toast.
                Toast.makeText(mContext, "UPS!", Toast.LENGTH_SHORT).show();
            }
            break;
        }

    }

    /**
     * Cancels every animation handle. The open and close methods call it first, so new slides
     * start from the current position.
     */
    private void resetAnimations() {
        if (mAnimations != null) {
            mAnimations.cancel();
        }
        if (mAnimations2 != null) {
            mAnimations2.cancel();
        }
        if (mAnimations3 != null) {
            mAnimations3.cancel();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mAnimator2 != null) {
            mAnimator2.cancel();
        }
    }

    /**
     * Spins the right icon whatever loader side the item uses.
     */
    public void startThirdPartyRotation() {
        if (rightIcon != null) {
            rightIcon.setImageResource(R.drawable.loader);
            rightIcon.startAnimation();
        }
    }

    public void stopThirdPartyRotation() {
        // Rebinding restores the right icon and the row state from the item before the spin ends.
        repopulate();
        rightIcon.endAnimation();
    }
}
