/*
 * A checkable list row made of a label and a ChmodBox indicator, used as an item of
 * ListPopupAdapter. A click goes through an OnClickListenerProxy, so extra listeners added later
 * also run. Without a parent adapter, a click only toggles the check. With one, a click toggles
 * the row, lets the adapter replace the selection, applies the chosen mode or encoding to the
 * current web view and closes the parent. The attribute constructors also apply styled text color,
 * size, padding, background and centering.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.ChmodBox;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.widget.ListPopupAdapter;
import com.pelmenix.widget.OnClickListenerProxy;

public class ListPopupItem extends LinearLayout implements Checkable{
    private Context mContext;
    private boolean mChecked = false;
    private ChmodBox chmod;
    private TextView text;
    private ListPopupAdapter mParent;
    private View mMain;
    /**
     * A proxy set as the single OnClickListener, so the built-in click handler and any added
     * through addListener all run on each click.
     */
    private OnClickListenerProxy listeners = new OnClickListenerProxy();
    /**
     * Holds this row so the anonymous click listener can pass the row itself to the adapter;
     * inside the listener, this is the listener.
     */
    private ListPopupItem self;

    public ListPopupItem(Context context) {
        super(context);
        init(context);
    }

    public ListPopupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        changeTextColor(attrs);
    }

    public ListPopupItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        changeTextColor(attrs);
    }

    private void init(Context context){
        mContext = context;
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            if(mParent == null){
                toggle();
            }else{
                // Clicks that arrive while the adapter is closing are ignored, so the popup cannot
                // be changed or closed twice.
                if(!mParent.closing){
                    toggle();
                    // Only a click that leaves the row checked is passed on to the adapter; one
                    // that unchecks it is not.
                    if(mChecked) mParent.replace(self,true);
                    if(mParent.getType() == ListPopup.ListPopupType.MODE){
                        // The label text is turned into a String by concatenation and used as both
                        // the mode lookup key and the display name.
                        AppReferences.getCurrentWebView().setMode(Utils.Mode.getModeTypeFromName("" + text.getText()), "" + text.getText());
                    } else if(mParent.getType() == ListPopup.ListPopupType.ENCODING){
						// Encoding comes from the adapter's selection, which the replace call
						// above has just updated, not from this row's label.
						AppReferences.getCurrentWebView().getFile().setEncoding(mParent.getSelectedName());
                    }
                    mParent.closeParent();
                }
             }
            }
        };
        LayoutInflater.from(mContext).inflate(R.layout.list_popup_item,this);
        mMain = findViewById(R.id.list_popup_item);
        text = (TextView)findViewById(R.id.list_item_name);
        chmod = (ChmodBox)findViewById(R.id.checkbox);
        // The indicator takes no clicks of its own, so a tap on it reaches the row's listener
        // proxy.
        chmod.setClickable(false);
        listeners.add(clickListener);
        setOnClickListener(listeners);
        self = this;
        // The View constructor reads android:tag from the attributes, so a tag set in XML becomes
        // the initial label.
        if(getTag() != null && !"".equals(getTag())){
            text.setText("" + getTag());
        }
    }

        public void populate(String name, ListPopupAdapter parent){
            text.setText(name);
            mParent = parent;
        };

        @Override
        public void setChecked(boolean checked) {
            // The Checkable entry point always animates the indicator.
            setChecked(checked,true);
        }

        /**
         * Pass false as animation to set the state without the indicator's transition.
         */
        public void setChecked(boolean checked, boolean animation){
            mChecked = checked;
            chmod.setIsClicked(mChecked, animation);
        };

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            mChecked = !mChecked;
            chmod.setIsClicked(mChecked, true);
        }

    public String getLanguage(){
        if (text != null)
            return (String)text.getText();
        return "";
    }

    /**
     * Called only by the attribute constructors, so a row built from code alone keeps the layout's
     * own styling.
     */
    private void changeTextColor(AttributeSet attrs) {

        TypedArray ta =  mContext.obtainStyledAttributes(attrs, R.styleable.ListPopupItem);

        if (ta != null) {
            int textColor = ta.getColor(R.styleable.ListPopupItem_textColor, mContext.getResources().getColor(R.color.active_menu_item_text_color));
            // The raw integer goes to setTextSize, which reads it as sp, so the default 16 gives
            // 16sp.
            int textSize = ta.getInt(R.styleable.ListPopupItem_textSize, 16);
            boolean centerText = ta.getBoolean(R.styleable.ListPopupItem_centerText, false);
            // The 10dp default is converted to pixels first, so getDimension returns pixels in
            // both cases.
            int padding = (int)ta.getDimension(R.styleable.ListPopupItem_padding, UnitConverter.withContext(mContext).dp2px(10).intValue());
            int color = ta.getColor(R.styleable.ListPopupItem_backColor, mContext.getResources().getColor(R.color.chmod_back));

            // Recycling is safe here because every value has already been copied into locals.
            ta.recycle();

            mMain.setBackgroundColor(color);
            text.setPadding(padding, 0, padding, 0);
            text.setTextSize(textSize);
            text.setTextColor(textColor);
            if(centerText){
                text.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Appends to the proxy, so the built-in selection handling still runs as well.
     */
    public void addListener(OnClickListener listener){
        listeners.add(listener);
    }
}
