/*
 * Popup with a single line-number field. Shortly after construction it sends a synthetic tap to
 * the field and focuses it. On save it asks the current web view to run goToLine with the entered
 * number.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.MainScreen;
import com.pelmenix.R;
import com.pelmenix.widget.Dialog;

public class GoToLine extends PopupLayout {
	
	private EditText mNumber;

	public GoToLine(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.go_to_line, this);
		
		mNumber = (EditText)findViewById(R.id.line_number);		
		// The synthetic press and release run 150 ms after construction and land on the field at
		// its 0,0 corner.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mNumber.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				mNumber.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0)); 						
				mNumber.requestFocus();
			}			
		}, 150);
		
	}
	
	@Override
	public void save(final Dialog.Callback callback) {	
		// The dialog is told of success before the input is checked; text that is no line number
		// then goes nowhere.
		if (callback != null) callback.onSuccess();
		// Input "42" produces the call javascript:goToLine(42); input too large for an int, such
		// as "99999999999", fails to parse and returns like any other non-number.
		if (mNumber.getText().toString() != null && !"".equals(mNumber.getText().toString())) {
			final int lineNumber;
			try {
				lineNumber = Integer.parseInt(mNumber.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			AppReferences.getCurrentWebView().callFunction("javascript:goToLine(" + lineNumber + ")");
			// Unless the main screen's nowOpened equals 2, toggleScreen(0) runs 750 ms after the
			// script call.
			if (((MainScreen)AppReferences.getBaseActivity()).nowOpened != 2) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						((MainScreen)AppReferences.getBaseActivity()).toggleScreen(0);
					}}, 750);
			}
		}
	}

}
