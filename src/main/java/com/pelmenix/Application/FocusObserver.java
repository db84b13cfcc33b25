/*
 * Package-private pair of the same two focus callbacks, each given the BaseActivity concerned.
 */
package com.pelmenix.Application;

import com.pelmenix.BaseActivity;

interface FocusObserver {
	
	void onFocusLost(BaseActivity who);
	void onFocused (BaseActivity who);
}
