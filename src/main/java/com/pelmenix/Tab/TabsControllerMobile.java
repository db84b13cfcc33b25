package com.pelmenix.Tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;
import com.pelmenix.leftMenu.File;
import com.pelmenix.widget.ExpandableFrame;

public class TabsControllerMobile extends TabsController {

	private TextView labelName;
	private ExpandableFrame expandable;
	private ImageView arrow;

	/**
	 * The label toggles the expandable list of tabs.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(expandable.isExpanded()){
				closeTabs();
			} else{
				openTabs();
			}
		}
	};

	/**
	 * The constructors do not call init again; super already calls it.
	 */
	public TabsControllerMobile(Context context) {
        super(context);
    }

    public TabsControllerMobile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabsControllerMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes expanded tabs by calling expandable measuring animation
     */
    @Override
    public void closeTabs(){
    	// Dimensions are recomputed first so the shrink uses the current tab count.
    	expandable.recalculateDimensions();
    	expandable.shrink();
    	if (arrow != null)
    		arrow.setImageResource(R.drawable.arrow_down);
    }

    /**
     * Opens tabs by calling expandable measuring animation
     */
    public void openTabs(){
    	expandable.recalculateDimensions();
    	expandable.expand();
    	if (arrow != null)
    		arrow.setImageResource(R.drawable.arrow_up);
    }

    /**
     * Grab other references from XML
     * @param context
     */
    @Override
    protected void init(Context context){
    	super.init(context);

        expandable = (ExpandableFrame) findViewById(R.id.expandable);
    }

    /**
     * Register click listener on the text label.
     */
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// labelName comes from setLabelView, which must run before attach or this throws.
		labelName.setOnClickListener(clickListener);
	}

	/**
     * Adds tab
     * @param item File
     */
    @Override
    public void addTab(File item) {
    	TabMobile anotherTab = new TabMobile(this.mContext, item, this);
        // Each row gets a fixed height from height_rows, which TabMobile later animates to 0.
        tabsHolder.addView(anotherTab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.height_rows)));

        addTab(anotherTab);
        showLabel();
        if (arrow!=null)
        	arrow.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void updateIndicator(){
    	if (getTopTab() == null) {
    		hideLabel();
    	} else {
    		// Run on the UI thread since callers may be on other threads.
    		AppReferences.getBaseActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// getTopTab is read when the runnable runs, not when it was posted.
					setLabelName(getTopTab().getItem().getFullName());
				}
			});
    	}
    }

    /**
     * Remove tab from list and remove it from display
     * @param tab Tab
     */
    @Override
    public void removeTab(final Tab tab){
    	super.removeTab(tab);
    	updateIndicator();
    	// The 200 ms delay matches TabMobile's collapse, so the view is removed once the collapse
    	// is done.
    	postDelayed(new Runnable() {

			@Override
			public void run() {
				tabsHolder.removeView(tab);

    			// When the last tab goes, the label is cleared and the list shrinks.
    			if (getTopTab() == null) {
    				hideLabel();
    				closeTabs();
    			}
			}
		}, 200);
    }

    /**
     * Change text on label displaying currently focused tab
     * @param s New label name
     */
    public void setLabelName(String s){
    	labelName.setText(s);
    }

    /**
     * Initialize label text holder
     * @param labelHolder
     */
    public void setLabelView(View labelHolder){
    	labelName = (TextView) labelHolder.findViewById(R.id.tab_name);
    	arrow = (ImageView) labelHolder.findViewById(R.id.arrow_indicator);
    }

    /**
     * Hides the label
     */
    private void hideLabel(){
    	// Hiding only clears the text; the label view stays visible.
    	labelName.setText("");
    }

    /**
     * Shows the label again
     */
    private void showLabel(){
    }

}
