package com.pelmenix.widget;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection that keeps its own backing Editable on API level 14 and up, and emulates
 * single-character backspaces with key events on API levels 14 to 18.
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {
    
    /**
     * Initial content of the backing Editable.
     * */
    public static final String slash1024Times = "";
    
    /**
     * Constructor
     * @param targetView the editor view.
     * @param fullEditor whether this connection is for a full editor.
     */
    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }
    
    /**
     * The backing Editable, if set.
     */
    Editable myEditable = null;

    /**
     * On API level 14 and up, returns a lazily created Editable with the cursor at its end.
     * On older versions the super version is used.
     */
    @Override
    public Editable getEditable() {
        // From API 14 a private Editable is kept, so the connection does not depend on the target
        // view's text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (myEditable == null) {
                myEditable = Editable.Factory.getInstance().newEditable(slash1024Times);
                // The cursor is placed at the end, so a delete of one character before it has text
                // to act on.
                Selection.setSelection(myEditable, slash1024Times.length());
            }
            return myEditable;
        }
        return super.getEditable();
    }

    /**
     * On API levels 14 to 18, deleting a single character before the cursor is emulated
     * by sending DEL key down and up events.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // On API 14 to 18 a single backspace is sent as a DEL key down and up pair. It counts as
        // handled only if both events are accepted; the up event is not sent if the down event
        // fails.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && beforeLength == 1 && afterLength == 0) 
                // in this case, call KeyEvents instead
                ? super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
                : super.deleteSurroundingText(beforeLength, afterLength);
    }
}
