package com.pelmenix.bitbucket.oauth;

import android.content.Context;

import com.pelmenix.R;

import org.scribe.builder.ServiceBuilder;
import org.scribe.oauth.OAuthService;

/**
 * Singleton factory for Bitbucket OAUth service object. Without the auth service, bitbucket
 * requests will not work.
 * 
 */
public class BitbucketOAuthServiceFactory {
	/** Instance */
	private static OAuthService service;
	/** Callback URL. */
	public static final String CALLBACK = "http://localhost/";
	/** Cancel callback URL. */
	public static final String CANCEL_CALLBACK = "https://bitbucket.org/";

	/**
	 * Returns OAUth service or creates a new one if it was not initialized
	 * yet.
	 * 
	 * @param ctx
	 *            api key and secret are taken from string resources, so we need
	 *            a context.
	 * @return OAuthService to use for access token and signing.
	 */
	public static OAuthService getOAuthService(Context ctx) {
		// Built lazily on first use and then kept for the life of the process; the context passed
		// in later calls is ignored. Not synchronized.
		if (service == null) {
			final ServiceBuilder builder = new ServiceBuilder();
			builder.provider(BitbucketOAuthApi.class);
			builder.apiKey(ctx.getString(R.string.bb_app_key));
			builder.apiSecret(ctx.getString(R.string.bb_app_secret));
			// Must match the callback URL registered for the OAuth consumer, or authorization
			// fails.
			builder.callback(CALLBACK);
			service = builder.build();
		}
		return service;
	}
}
