/*
 * Search response whose items are Repo objects, plus inherited count fields.
 */
package com.garberio.github.sdk.bean.dto.response.search;

import com.garberio.github.sdk.bean.dto.response.Repo;

import java.util.List;

public class ReposSearch extends SearchBase {

    public List<Repo> items;
}
