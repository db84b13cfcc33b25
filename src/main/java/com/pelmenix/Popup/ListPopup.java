/*
 * A ListView whose contents are chosen by setType. MODE and ENCODING show a ListPopupAdapter over
 * a fixed name list, with the current web view's value marked. SHARES shows a MySharesAdapter over
 * the folders the caller passes in. The parent dialog is handed to each adapter when it is built,
 * so setPopup must come before setType.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.ListPopupAdapter;
import com.pelmenix.widget.MySharesAdapter;

import java.util.List;

public class ListPopup extends ListView {
    public enum ListPopupType {
        ENCODING,
        MODE,
        SHARES
    }

    /**
     * Stored by every constructor through init and passed to each adapter that setType builds.
     */
    private Context mContext;
    /**
     * Captured by adapters only when setType runs, so a later setPopup does not reach an adapter
     * already set.
     */
    private Dialog parentDialog;

    public ListPopup(Context context) {
        super(context);
        init(context);
    }

    public ListPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // items is only used by the SHARES type
    public void setType(ListPopupType type, List<Folder> items) {
        ArrayAdapter adapter = null;
        switch (type) {
            case MODE:
                // The mode names come from Utils.Mode, and the current web view's mode name tells
                // the adapter which entry to mark.
                adapter = new ListPopupAdapter(mContext, Utils.Mode.getModeNames(), parentDialog, type);
                ((ListPopupAdapter) adapter).setLanguage(AppReferences.getCurrentWebView().getModeName());
                break;
            case ENCODING:
                // The same adapter as MODE, but listing encodings and marking the current file's
                // encoding.
                adapter = new ListPopupAdapter(mContext, Utils.Mode.getEncodingList(), parentDialog, type);
                ((ListPopupAdapter) adapter).setLanguage(AppReferences.getCurrentWebView().getFile().getEncoding());
                break;
            case SHARES:
                // The only branch that uses items. The one-argument setType passes null here.
                adapter = new MySharesAdapter(mContext, items, parentDialog);
                break;
        }
        // The switch covers all three enum values, so the adapter is never left null.
        setAdapter(adapter);
    }

    public void setType(ListPopupType type) {
        setType(type, null);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setPopup(Dialog parent) {
        this.parentDialog = parent;
    }
}
