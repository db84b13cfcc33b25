/*
 * A panel that inflates the replace_box layout into itself, uses the tab in and out animations,
 * and hands selection and focus questions to the Revealer found in that layout. SearchWhole asks
 * it which replace mode is selected, resets it whenever it shows it, and checks its focused view
 * when moving it between layouts.
 */
package com.pelmenix.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmenix.R;
import com.pelmenix.widget.AnimatingRelativeLayout;
import com.pelmenix.widget.Revealer;

public class ReplaceBox extends AnimatingRelativeLayout {


    private Context mContext;
    private Revealer mRevealer;

    public ReplaceBox(Context context) {
        super(context);
        init(context);
    }

    public ReplaceBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplaceBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.replace_box, this);
        overrideDefaultInAnimation(R.anim.tab_in);
        overrideDefaultOutAnimation(R.anim.tab_out);
        mRevealer = (Revealer) findViewById(R.id.replacer);
    }

    /**
     * Maps the Revealer's selected view to a mode: the replace and replace_all ids give REPLACE
     * and REPLACE_ALL, while no selection or any other id falls back to SEARCH.
     */
    public SearchWhole.ReplaceType getCurrentlySelectedReplaceType() {
        View selected = mRevealer.getSelectedType();
        SearchWhole.ReplaceType type;
        if (selected == null) {
            type = SearchWhole.ReplaceType.SEARCH;
        } else {
            switch (selected.getId()) {
                case R.id.replace:
                    type = SearchWhole.ReplaceType.REPLACE;
                    break;
                case R.id.replace_all:
                    type = SearchWhole.ReplaceType.REPLACE_ALL;
                    break;
                default:
                    type = SearchWhole.ReplaceType.SEARCH;
                    break;
            }
        }
        return type;
    }

    /**
     * Shows the box first and then resets the Revealer; the animate flag only governs the show.
     */
    public void reset(boolean animate) {
        show(animate);
        mRevealer.reset();
    }

    public View getFocused() {
        return mRevealer.getFocused();
    }


}
