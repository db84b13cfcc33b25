/*
 * Retrofit interface for gist listings; each call runs asynchronously and delivers a ListGists to
 * its callback. Overloads choose between /gists and a named user's gists, each optionally adding a
 * page query parameter.
 */
package com.garberio.github.sdk.services.gists;

import com.garberio.github.sdk.bean.dto.response.ListGists;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GistsService {

    @GET("/gists")
    void userGistsList(Callback<ListGists> cb);

    @GET("/gists")
    void userGistsList(@Query("page") int page, Callback<ListGists> cb);

    @GET("/users/{username}/gists")
    void userGistsList(@Path("username") String username, Callback<ListGists> cb);

    @GET("/users/{username}/gists")
    void userGistsList(@Path("username") String username, @Query("page") int page, Callback<ListGists> cb);
}
