/*
 * Search response whose items are User objects, plus inherited count fields.
 */
package com.garberio.github.sdk.bean.dto.response.search;

import com.garberio.github.sdk.bean.dto.response.User;

import java.util.List;

public class UsersSearch extends SearchBase {

    public List<User> items;
}
