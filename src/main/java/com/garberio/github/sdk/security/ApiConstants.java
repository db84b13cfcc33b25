package com.garberio.github.sdk.security;

/**
 * OAuth app settings; the application assigns them at start-up.
 */
public class ApiConstants {
    /**
     * These stay null until the application assigns them; nothing here checks that.
     */
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String CLIENT_CALLBACK;
}
