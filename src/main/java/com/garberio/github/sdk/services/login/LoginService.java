/*
 * Retrofit interface that POSTs a RequestTokenDTO as the request body to the OAuth access-token
 * path and returns a Token asynchronously.
 */
package com.garberio.github.sdk.services.login;

import com.garberio.github.sdk.bean.dto.request.RequestTokenDTO;
import com.garberio.github.sdk.bean.dto.response.Token;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface LoginService {

    @POST("/login/oauth/access_token")
    void requestToken(@Body RequestTokenDTO body, Callback<Token> cb);

}
