/*
 * Retrofit interface for organisation listings, answered asynchronously with a ListOrganizations.
 * Overloads pick /user/orgs or a named user's orgs, each with an optional page query parameter.
 */
package com.garberio.github.sdk.services.orgs;

import com.garberio.github.sdk.bean.dto.response.ListOrganizations;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OrgsService {

    @GET("/user/orgs")
    void orgs(Callback<ListOrganizations> cb);

    @GET("/user/orgs")
    void orgs(@Query("page") int page, Callback<ListOrganizations> cb);

    @GET("/users/{username}/orgs")
    void orgsByUser(@Path("username") String userName, Callback<ListOrganizations> cb);

    @GET("/users/{username}/orgs")
    void orgsByUser(@Path("username") String userName, @Query("page") int page, Callback<ListOrganizations> cb);
}
