/*
 * Retrofit interface for search endpoints: the query string travels as the q parameter, and the
 * callback receives a typed result carrying totalCount, incompleteResults and items. Only
 * repository search has a variant that also sends a page number.
 */
package com.garberio.github.sdk.services.search;

import com.garberio.github.sdk.bean.dto.response.search.IssuesSearch;
import com.garberio.github.sdk.bean.dto.response.search.ReposSearch;
import com.garberio.github.sdk.bean.dto.response.search.UsersSearch;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SearchClient {

    @GET("/search/repositories")
    void repos(@Query("q") String query, Callback<ReposSearch> cb);

    @GET("/search/repositories")
    void reposPaginated(@Query("q") String query, @Query("page") int page, Callback<ReposSearch> cb);

    @GET("/search/users")
    void users(@Query("q") String query, Callback<UsersSearch> cb);

    @GET("/search/issues")
    void issues(@Query("q") String query, Callback<IssuesSearch> cb);
}
