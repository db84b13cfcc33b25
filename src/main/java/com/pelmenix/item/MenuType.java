package com.pelmenix.item;

/**
 * Types required to globally identify normal menu items.
 * That way we can easier refresh icons for example.
 * 
 */
public enum MenuType {
	/**
	 * Identifies an item by its role rather than its title text, which can change.
	 */
	SAVE,
	SAVE_AS,
	BROWSE,
	SEARCH,
	GO_TO_LINE,
	CHECK,
	SHARE,
	DECREASE_TEXT_SIZE,
	INCREASE_TEXT_SIZE,
	WRAP_LINES,
	AUTOCOMPLETE,
	ENCODING,
	MODE,
	PREFERENCES,
	CLOSE_ALL_TABS,
	TUTORIAL,
	DOCUMENTATION,
	FEEDBACK,
	PLAY_STORE,
	TWITTER,
	FACEBOOK,
	ABOUT,
	TOS,
	PRIVACY_POLICY,
	MY_SHARES,
	FILE_TYPES,
	SYNTAX_COLORING,
	ACCOUNT_DETAILS,
	LOGOUT
}
