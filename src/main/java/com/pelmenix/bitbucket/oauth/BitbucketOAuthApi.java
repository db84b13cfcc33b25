/*
 * Gives scribe the three OAuth URLs, each built by appending a path to AppData.BB_API_BASE_URL.
 * The authorization URL carries the request token as its oauth_token parameter.
 */
package com.pelmenix.bitbucket.oauth;

import com.pelmenix.Helpers.AppData;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * Bitbucket's OAuth 1.0a endpoints (API 1.0) for scribe.
 */
public class BitbucketOAuthApi extends DefaultApi10a {

	@Override
	public String getRequestTokenEndpoint() {
		return AppData.BB_API_BASE_URL + "/oauth/request_token";
	}

	@Override
	public String getAccessTokenEndpoint() {
		return AppData.BB_API_BASE_URL + "/oauth/access_token";
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return AppData.BB_API_BASE_URL + "/oauth/authenticate?oauth_token=" + requestToken.getToken();
	}
}
