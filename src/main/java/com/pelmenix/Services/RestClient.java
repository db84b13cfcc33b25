/*
 * Configures the shared async HTTP client with a base URL and retry and timeout settings, and
 * builds full request URLs from relative ones.
 */
package com.pelmenix.Services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class RestClient extends AsyncHttpClient {

    protected String mBaseUrl;
    protected Context mContext;

    // ============================================================================================
    protected static final String TAG = "RestClient";
    // ============================================================================================

    public RestClient(String baseUrl, int maxRetries) {
        mBaseUrl = baseUrl;

        // maxRetries retries with 1500 ms as the retry timeout, then 20000 ms as the request
        // timeout.
        setMaxRetriesAndTimeout(maxRetries, 1500);
        setTimeout(20000);
    }

    // Returns the base url joined with the relative url
    public String getCompleteUrl(String relativeUrl) {
        // Plain concatenation: a base ending in v1/ plus users/login gives v1/users/login, so the
        // base needs its trailing slash.
        return mBaseUrl + relativeUrl;
    }
}
