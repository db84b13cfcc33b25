/*
 * Lets menu adapters tell section headers from items and query loading and click state.
 */
package com.pelmenix.item;

public interface Item{
	public boolean isSection();
	public boolean needsLoading();
	public boolean isClicked();
	public boolean isDefaultHeader();
}
