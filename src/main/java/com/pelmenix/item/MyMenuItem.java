package com.pelmenix.item;

public class MyMenuItem implements Item {

	public String title;
	/**
	 * isLoading is the click flag; items start inactive unless the constructor says otherwise.
	 */
	public boolean isLoading = false, inactive = true;
	public int icon;
	/**
	 * Only the constructor taking a loading flag sets this to true.
	 */
	public final boolean needsloading;
	public MenuType type;

	/**
	 * Standard menu item, inactive by default. Title and type are used for
	 * checking which message is triggered.
	 * @param title
	 * @param icon
	 * @param type
	 */
	public MyMenuItem(String title, int icon, MenuType type) {
		this.title = title;
		this.icon = icon;
		this.needsloading = false;
		this.type = type;
	}

	/**
	 * Standard menu item with an explicit inactive state. Title and type are
	 * used for checking which message is triggered.
	 * @param title
	 * @param icon
	 * @param type
	 * @param inactive
	 */
	public MyMenuItem(String title, int icon, MenuType type, boolean inactive) {
		this.title = title;
		this.icon = icon;
		this.needsloading = false;
		this.type = type;
		this.inactive = inactive;
	}

	/**
	 * Title and type are used for checking which message is triggered.
	 * @param title
	 * @param icon
	 * @param loading
	 * @param type
	 */
	public MyMenuItem(String title, int icon, boolean loading, MenuType type) {
		this.title = title;
		this.icon = icon;
		this.needsloading = loading;
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean needsLoading() {
		return needsloading;
	}

	public void setIsClicked(boolean isClicked) {
		// Clicking and loading share one flag.
		isLoading = isClicked;
	}

	@Override
	public boolean isClicked() {
		return isLoading;
	}

	@Override
	public boolean isDefaultHeader() {
		// Every MyMenuItem reports true.
		return true;
	}
}
