/*
 * An Android Intent preset with the action com.garberio.UNAUTHORIZED, so receivers can filter for
 * that action.
 */
package com.garberio.github.sdk.security;

import android.content.Intent;

public class UnAuthIntent extends Intent {
	public final static String ACTION = "com.garberio.UNAUTHORIZED";

	public UnAuthIntent() {
		super();
		this.setAction(ACTION);
	}

}
