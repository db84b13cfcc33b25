package com.pelmenix.Services;

public class Service {

    /**
     * A single client is shared by every Service subclass, with a maximum of 2 retries. The system
     * property pelmenix.api.url, when set, replaces the server's base URL.
     */
    protected static RestClient mRestClient = new RestClient(
            System.getProperty("pelmenix.api.url", "https://api.example/api/rest/v1/"), 2);

    public String getUrlForAction(String action) {
        return mRestClient.getCompleteUrl(action);
    }

    /**
     * Selects how JSONHttpResponseMiddleware unwraps a successful envelope.
     */
    public enum type {
        USER_PREFERENCES,
        SYNTAX_COLORING,
        FTP_SERVERS,
        UNIVERSAL,
        LOGIN_TOKEN,
        CHECK_SERVERS,
        FILE_LIST,
        SHARE_LIST,
        STACK_LIST,
        OPEN_FILE,
        REPOS,
        GIT_FILES,
        GIT_COMMITS,
        NOTIFICATIONS
    }
}
