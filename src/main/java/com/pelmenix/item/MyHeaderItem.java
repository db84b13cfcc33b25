package com.pelmenix.item;

/**
 * Section header row; the items after it up to the next header belong to it.
 */
public class MyHeaderItem implements Item {

	private final String title;

	public MyHeaderItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		// A header always gives fixed answers: section true, while loading, clicked and default
		// header are false.
		return true;
	}

	@Override
	public boolean needsLoading() {
		return false;
	}

	@Override
	public boolean isClicked() {
		return false;
	}

	@Override
	public boolean isDefaultHeader() {
		return false;
	}
}
