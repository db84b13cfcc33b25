/*
 * Lets a BaseActivity report its own focus loss and gain; ApplicationObserver implements it.
 */
package com.pelmenix.Application;

import com.pelmenix.BaseActivity;

public interface FocusChangeListener {
	
	void onFocusLost(BaseActivity who);
	void onFocused (BaseActivity who);
}
