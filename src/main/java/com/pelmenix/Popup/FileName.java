/*
 * Pairs a name with an int icon value.
 */
package com.pelmenix.Popup;

class FileName {
	public String name;
	public int icon;

	public FileName(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}
}
