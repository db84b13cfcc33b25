/*
 * A search-and-replace bar holding a search field, a ReplaceBox with replace and replace-all
 * fields, a match counter and an escape button. Screen width sets the layout: resetDimensions puts
 * the replace box beside the search box above 700 and below it otherwise, and that choice
 * (mShowBoth) changes what showReplace, hideReplace and the escape button do. Focus changes on the
 * three fields set flags that drive the custom keyboard's search icon, getReplaceType and
 * getFocusedEditText. Focus returns to the current web view once none of the fields holds it.
 */
package com.pelmenix.Search;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Keyboard.CustomKeyboard;
import com.pelmenix.Keyboard.KeyboardEvents;
import com.pelmenix.R;
import com.pelmenix.widget.AnimatingRelativeLayout;

public class SearchWhole extends AnimatingRelativeLayout implements View.OnFocusChangeListener {

    /**
     * Modes shared by the keyboard's search icon and the replace box selection; SEARCH is the
     * fallback when nothing more specific applies.
     */
    public static enum ReplaceType {
        REPLACE,
        REPLACE_ALL,
        SEARCH
    }

    public SearchWhole(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchWhole(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private TextView mMatchesFound;
    private Context mContext;
    private View mEsc;
    private SearchBox mSearchBox;

    private EditText mReplace;
    private EditText mReplaceAll;
    private EditText mSearch;

    private ReplaceBox mReplaceBox;
    private ViewGroup outterView;
    private ViewGroup innerView;

    /**
     * Set by showReplace only in the narrow layout, or by resetDimensions when moving to narrow
     * while the replace box holds focus; the escape button reads it to choose between closing the
     * replace box and closing the whole bar.
     */
    private boolean mReplaceBoxShown;
    /**
     * True when the width last given to resetDimensions was over 700, with the replace box sitting
     * inside innerView next to the search box.
     */
    private boolean mShowBoth;

    /**
     * One focus flag per field, kept by onFocusChange; the getters read them in replace-all,
     * replace, search order.
     */
    private boolean searchFocused = false;
    private boolean replaceFocused = false;
    private boolean replaceAllFocused = false;

    private ReplaceType mType;

    public SearchWhole(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.search, this);
        overrideDefaultInAnimation(R.anim.tab_in);
        overrideDefaultOutAnimation(R.anim.tab_out);

        initViews();

        // Must follow initViews because it re-parents mReplaceBox between outterView and
        // innerView; the context has to be a BaseActivity or this cast throws ClassCastException.
        resetDimensions(((BaseActivity) mContext).mScreen.calculateWidthDP());
    }


    private void initViews() {
        mSearchBox = (SearchBox) findViewById(R.id.search_box);
        mReplaceBox = (ReplaceBox) findViewById(R.id.replace_box);
        mMatchesFound = (TextView) findViewById(R.id.matches_found);
        mReplace = (EditText) findViewById(R.id.replace_with);
        mReplaceAll = (EditText) findViewById(R.id.replace_all_with);
        mSearch = (EditText) findViewById(R.id.search_text);
        mEsc = findViewById(R.id.esc_button);
        outterView = (ViewGroup) findViewById(R.id.outter_holder);
        innerView = (ViewGroup) findViewById(R.id.inner_holder);

        // A shown replace box is closed first; only when none is shown does escape close the bar,
        // bring back the KEYS keyboard and, 200 ms later, hide the soft keyboard, then cancel
        // selection and clear the search in the web view if there is one.
        mEsc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplaceBoxShown) {
                    hideReplace();
                } else {
                    removeSelf();
                    AppReferences.getKeyboard().showKeyboard(CustomKeyboard.KeyboardType.KEYS, true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppReferences.getBaseActivity().hideSoftKeyboard();

                            if (AppReferences.getCurrentWebView() != null) {
                                AppReferences.getCurrentWebView().callFunction("javascript:cancelSelecting()");
                                AppReferences.getCurrentWebView().callFunction("javascript:clearSearch(\"\")");
                            }
                        }
                    }, 200);
                }

            }
        });
        mSearch.setOnFocusChangeListener(this);
        mReplace.setOnFocusChangeListener(this);
        mReplaceAll.setOnFocusChangeListener(this);

        // One listener for all three fields: any editor action fires the searchingsearch keyboard
        // event and returns true, so the action is consumed.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                KeyboardEvents.callEvent("searchingsearch");

                return true;
            }
        };
        mSearch.setOnEditorActionListener(listener);
        mReplace.setOnEditorActionListener(listener);
        mReplaceAll.setOnEditorActionListener(listener);


    }

    @Override
    public void show() {
        super.show();
        // After showing, focus goes to the search field, which fires onFocusChange and so sets
        // searchFocused and the SEARCH keyboard icon.
        EditText search = (EditText) findViewById(R.id.search_text);
        if (search != null) {
            search.requestFocus();
        }
    }

    @Override
    public void removeSelf() {
        // Besides removing the bar, returns focus to the web view and cancels its selection, when
        // a web view exists.
        super.removeSelf();
        if (AppReferences.getCurrentWebView() != null) {
            AppReferences.getCurrentWebView().requestFocus();
            AppReferences.getCurrentWebView().callFunction("javascript:cancelSelecting()");
        }
    }


    /**
     * In the wide layout the box is already beside the search box, so it is only reset without
     * animation and mReplaceBoxShown stays false; in the narrow one it animates in and the flag is
     * set.
     */
    public void showReplace() {
        if (!mReplaceBoxShown) {
            if (mShowBoth) {
                mReplaceBox.reset(false);
            } else {
                mReplaceBox.reset(true);
                mReplaceBoxShown = true;
            }
        }

    }

    /**
     * In the wide layout closing replace closes the whole bar; in the narrow one the box hides,
     * without animation on phones, and focus goes back to the search field.
     */
    public void hideReplace() {
        if (mReplaceBoxShown) {
            if (mShowBoth) {
                removeSelf();
            } else {
                if (AppReferences.isMobilePhone) {
                    mReplaceBox.hide(false);
                } else {
                    mReplaceBox.hide();
                }

                mReplaceBoxShown = false;
                mSearch.requestFocus();
            }
        }
    }


    /**
     * Each of these getters returns an empty string rather than null when its field has no text.
     */
    public String getSearchString() {
        return (mSearch.getText() == null) ? "" : mSearch.getText().toString();
    }

    public String getReplaceAllString() {
        return (mReplaceAll.getText() == null) ? "" : mReplaceAll.getText().toString();
    }

    public String getReplaceString() {
        return (mReplace.getText() == null) ? "" : mReplace.getText().toString();
    }

    /**
     * For 3 matches the label reads "3 matches found"; one match still reads "1 matches found".
     */
    public void setMatchesFound(int matches) {
        mMatchesFound.setText(matches + " matches found");
        mMatchesFound.requestLayout();
    }


    /**
     * The box moves only when its parent must change, so repeated calls on the same side of 700
     * leave it alone. Wide: it joins innerView at the screen's pixel width divided by 3.5 and is
     * made visible, e.g. 1400 px gives 400 px. Narrow: it joins outterView at full width, and
     * stays visible and is marked shown only if its Revealer reports a focused view; otherwise it
     * turns invisible.
     */
    public void resetDimensions(int width) {

        if (width > 700) {
            mShowBoth = true;

            if (mReplaceBox.getParent() != innerView) {
                if (mReplaceBox.getParent() == outterView) {
                    outterView.removeView(mReplaceBox);
                }
                innerView.addView(mReplaceBox);

                mReplaceBox.getLayoutParams().width = (int) (((BaseActivity) mContext).mScreen.calculateWidthPX() / 3.5);
                mReplaceBox.setVisibility(View.VISIBLE);

            }
        } else {
            mShowBoth = false;
            if (mReplaceBox.getParent() != outterView) {
                if (mReplaceBox.getParent() == innerView) {
                    innerView.removeView(mReplaceBox);
                }
                outterView.addView(mReplaceBox);

                mReplaceBox.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                if (mReplaceBox.getFocused() != null) {
                    mReplaceBoxShown = true;
                } else {
                    mReplaceBox.setVisibility(View.INVISIBLE);
                }
            }

        }

    }

    public ReplaceType getReplaceType() {
        // Returns null when no field has focus; getFocusedEditText checks the flags in the same
        // order, so both name the same field.
        return replaceAllFocused ? ReplaceType.REPLACE_ALL : replaceFocused ? ReplaceType.REPLACE : searchFocused ? ReplaceType.SEARCH : null;
    }

    public EditText getFocusedEditText() {
        return replaceAllFocused ? mReplaceAll : replaceFocused ? mReplace : searchFocused ? mSearch : null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field's flag follows its focus; when a replace field loses focus the SEARCH icon
        // comes back unless the other replace field holds focus. Any other view gaining focus
        // clears mType and shows the SEARCH icon.
        switch (v.getId()) {
            case R.id.search_text:
                if (hasFocus) {
                    searchFocused = true;
                    AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.SEARCH);
                } else {
                    searchFocused = false;
                }
                break;
            case R.id.replace_with:
                if (hasFocus) {
                    replaceFocused = true;
                    AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.REPLACE);
                } else {
                    replaceFocused = false;
                    if (!replaceAllFocused)
                        AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.SEARCH);
                }

                break;

            case R.id.replace_all_with:
                if (hasFocus) {
                    replaceAllFocused = true;
                    AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.REPLACE_ALL);
                } else {
                    replaceAllFocused = false;
                    if (!replaceFocused)
                        AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.SEARCH);
                }
                break;
            default:
                if (hasFocus) {
                    mType = null;
                    AppReferences.getKeyboard().changeSearchIcon(SearchWhole.ReplaceType.SEARCH);
                }
                break;
        }


        // Once none of the three fields has focus, focus goes back to the current web view, if
        // there is one. The check waits until focus has settled, since a field that loses focus
        // to another field is told before the other one gains it.
        if (!replaceAllFocused && !replaceFocused && !searchFocused) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!replaceAllFocused && !replaceFocused && !searchFocused && AppReferences.getCurrentWebView() != null)
                        AppReferences.getCurrentWebView().requestFocus();
                }
            });
        }
    }

    public boolean isReplaceBoxShown() {
        return mReplaceBoxShown;
    }

}
