package com.garberio.github.sdk.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted OAuth credentials, kept in their own SharedPreferences file.
 */
public class StoreCredentials {
    /**
     * The file name is the storage key; renaming it loses credentials already stored.
     */
    private static final String PREFS_NAME = "github_credentials";

    private final SharedPreferences mPrefs;

    public StoreCredentials(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Forgets every stored credential.
     */
    public void clear() {
        // apply clears the in-memory values at once and writes the file asynchronously.
        mPrefs.edit().clear().apply();
    }
}
