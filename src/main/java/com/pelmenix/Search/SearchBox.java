/*
 * Inflates R.layout.search_box with itself as the parent, so the layout's views become its
 * children. It has only the constructor that layout inflation calls.
 */
package com.pelmenix.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.pelmenix.R;

/**
 * Container for the search field, inflated from R.layout.search_box.
 */
public class SearchBox extends RelativeLayout {

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_box, this);
    }
}
