/*
 * Wraps a caller-supplied SharedPreferences with store and read pairs for strings, ints and longs.
 * Each store opens its own editor and saves with apply, which writes asynchronously, and each read
 * returns the given default when the key is absent.
 */
package com.pelmenix.Helpers;

import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. Storing a null string removes the key.
 */
public class KeyValueStorage {

	private final SharedPreferences mPrefs;

	public KeyValueStorage(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public void storeString(String key, String value) {
		if (value == null)
			mPrefs.edit().remove(key).apply();
		else
			mPrefs.edit().putString(key, value).apply();
	}

	public String readString(String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}

	public void storeInteger(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	/**
	 * getInt throws ClassCastException if the key holds another type, such as a string saved by
	 * storeString.
	 */
	public int readInteger(String key, int defaultValue) {
		return mPrefs.getInt(key, defaultValue);
	}

	public void storeLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public long readLong(String key, long defaultValue) {
		return mPrefs.getLong(key, defaultValue);
	}
}
