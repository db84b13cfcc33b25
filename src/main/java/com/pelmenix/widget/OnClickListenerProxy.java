/*
 * Fans one click out to every added listener in the order they were added; add returns the proxy
 * so calls can be chained.
 */
package com.pelmenix.widget;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class OnClickListenerProxy implements OnClickListener {
	
	private List<OnClickListener> mListeners = new ArrayList<View.OnClickListener>();
	
	@Override
	public void onClick(View v) {
		for (OnClickListener l : mListeners) {
			l.onClick(v);
		}
	}
	
	public OnClickListenerProxy add(OnClickListener l) {
		mListeners.add(l);
		return this;
	}

}
