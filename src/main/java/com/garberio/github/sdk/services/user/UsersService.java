/*
 * Retrofit interface for user data, with every call asynchronous and reporting through its
 * callback. Paths under /user refer to the authenticated account, while /users/{...} paths take a
 * login that Retrofit substitutes into the path. Followers and following each have four overloads:
 * own account or named user, with or without a page query parameter.
 */
package com.garberio.github.sdk.services.user;

import com.garberio.github.sdk.bean.dto.response.ListEmails;
import com.garberio.github.sdk.bean.dto.response.ListUsers;
import com.garberio.github.sdk.bean.dto.response.User;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UsersService {
    @GET("/user")
    void getUser(Callback<User> cb);

    /**
     * The login fills {user}; getUser above needs no argument because it targets the authenticated
     * account.
     */
    @GET("/users/{user}")
    void getSingleUser(@Path("user") String login, Callback<User> cb);

    @GET("/user/emails")
    void userEmails(Callback<ListEmails> cb);

    @GET("/user/followers")
    void followers(Callback<ListUsers> cb);

    @GET("/user/followers")
    void followers(@Query("page") int page, Callback<ListUsers> cb);

    @GET("/users/{username}/followers")
    void followers(@Path("username") String login, Callback<ListUsers> cb);

    @GET("/users/{username}/followers")
    void followers(@Path("username") String login, @Query("page") int page, Callback<ListUsers> cb);

    @GET("/user/following")
    void following(Callback<ListUsers> cb);

    @GET("/user/following")
    void following(@Query("page") int page, Callback<ListUsers> cb);

    @GET("/users/{username}/following")
    void following(@Path("username") String login, Callback<ListUsers> cb);

    @GET("/users/{username}/following")
    void following(@Path("username") String login, @Query("page") int page, Callback<ListUsers> cb);
}
