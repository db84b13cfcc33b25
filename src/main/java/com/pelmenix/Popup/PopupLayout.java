/*
 * Base for popup content views: subclasses implement save and report the outcome through a
 * Dialog.Callback.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelmenix.widget.Dialog;

public abstract class PopupLayout extends LinearLayout {

    public PopupLayout(Context context) {
        super(context);
    }

    public abstract void save(Dialog.Callback callback);
}
