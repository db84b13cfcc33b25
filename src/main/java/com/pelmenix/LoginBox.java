package com.pelmenix;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelmenix.Utilities.Utils;

/**
 * Login text field. It takes its hint from its id, and swaps its left icon to the active one while
 * focused. As its own touch listener it lets the field's normal touch handling run, so touches on
 * it never reach the screen's swipe detector.
 */
public class LoginBox extends EditText implements View.OnTouchListener {

	public LoginBox(Context context) {
		super(context);
		init(context);
	}

	public LoginBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor runs this after super, so the hint and icon are set however the view is
	 * built.
	 */
	private void init(Context context) {
		Utils.setHint(this, context);
		// The field starts with the inactive icon, whatever its focus.
		setIcon(false);
	}

	/**
	 * The icon is swapped before the focus listeners run, so Animations.AnimateView tints the new
	 * one.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		setIcon(focused);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	private void setIcon(boolean focused) {
		int icon = Utils.getViewDrawable(this, focused);
		// 0 means the view has no icon for this state, and the current icon stays.
		if (icon != 0)
			setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the event is not consumed and the EditText's own handling still runs.
		return false;
	}
}
