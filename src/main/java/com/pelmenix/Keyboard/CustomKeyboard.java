package com.pelmenix.Keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;
import com.pelmenix.Search.SearchWhole;
import com.pelmenix.widget.AnimatingRelativeLayout;

/**
 * Layout that swaps between the keys, cursor and search key sets by inflating one layout at a time
 * into itself.
 */
public class CustomKeyboard extends AnimatingRelativeLayout {

    private Context mContext;

    public enum KeyboardType {KEYS, CURSOR, SEARCH}

    public CustomKeyboard(Context context) {
        super(context);
        init(context);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Default show method.
     */
    @Override
    public void show() {
        super.show(false);
    }

    /**
     * This method shows the keyboard.
     *
     * @param type       The type of keyboard to show.
     * @param onlyChange If set to true it only changes the keyboard type without showing it.
     */
    public void showKeyboard(KeyboardType type, boolean onlyChange) {
        // Showing happens before the views are replaced, so a hidden keyboard is shown and then
        // filled; with onlyChange the key set is swapped while the keyboard stays hidden.
        if (!onlyChange && !isVisible())
            show(false);

        //remove older views
        removeAllViews();

        // Only one key layout is ever attached, because the previous views were removed first;
        // inflating without that removal would stack two key sets.
        switch (type) {
            case KEYS:
                LayoutInflater.from(mContext).inflate(R.layout.keyboard_keys, this);
                break;
            case CURSOR:
                LayoutInflater.from(mContext).inflate(R.layout.keyboard_cursor, this);
                break;
            case SEARCH:
                LayoutInflater.from(mContext).inflate(R.layout.keyboard_search, this);
                break;
        }
    }

    /**
     * This method calls showKeyboard(KeyboardType type, boolean onlyChange).
     *
     * @param type The type of keyboard to show.
     */
    public void showKeyboard(KeyboardType type) {
        showKeyboard(type, false);
    }

    /**
     * This method changes the selecting icon in the keyboard.
     *
     * @param selecting Depending on this value the selection icon changes.
     */
    public void changeSelectionIcon(boolean selecting) {
        // The selection key exists only in some layouts, so a null lookup is expected and leaves
        // the icon unchanged.
        Key selection = (Key) findViewById(R.id.selection);
        if (selection != null) {
            if (selecting)
                selection.setCenterImage("stop");
            else
                selection.setCenterImage("start");
        }
    }

    /**
     * This method changes the search icon of the keyboard.
     *
     * @param mode The replace mode in search.
     */
    public void changeSearchIcon(SearchWhole.ReplaceType mode) {
        Key search = (Key) findViewById(R.id.search);
        // Icon changes only when a search object is registered; with no search the key keeps its
        // current image.
        if (search != null && AppReferences.getSearch() != null)
            switch (mode) {
                case SEARCH:
                    search.setCenterImage("search");
                    break;
                case REPLACE_ALL:
                    search.setCenterImage("replace_all");
                    break;
                case REPLACE:
                    search.setCenterImage("replace");
                    break;
            }
    }


    /**
     * Hides the custom keyboard and removes all its views.
     */
    public void hideKeyboard() {
        hide(false);

        // Views are removed after hiding, so the next showKeyboard call always starts with an
        // empty layout.
        removeAllViews();
    }

    /**
     * This method sets the height of the keyboard.
     *
     * @param screenWidth the width of the screen (or the webview).
     */
    public void reset(int screenWidth) {
        reset(screenWidth, false);
    }

    /**
     * This method sets the height of the keyboard.
     *
     * @param screenWidth The width of the screen (or the webview).
     * @param forceDefaultHeight Forces the default height.
     */
    public void reset(int screenWidth, boolean forceDefaultHeight) {
        // Calculate keyboard height
        if (getLayoutParams() != null) {
            // Height is the width divided by 4.5 and clamped against the row dimension: with a row
            // height of 100, a width of 400 gives 88, which is kept; a width of 900 gives 200,
            // which is over the row height, and a width of 200 gives 44, which is below 100 / 1.8
            // = 55, so both of those fall back to 100.
            int height = (int) (screenWidth / 4.5);
            int defaultHeight = (int) mContext.getResources().getDimension(R.dimen.keyboard_row_height);

            if (height > defaultHeight || forceDefaultHeight || height < defaultHeight / 1.8)
                height = defaultHeight;

            // Only the params field changes here; the new height shows on screen once a layout
            // pass runs.
            getLayoutParams().height = height;
        }
    }
}
