/*
 * Search response whose items are Issue objects, plus inherited count fields.
 */
package com.garberio.github.sdk.bean.dto.response.search;

import com.garberio.github.sdk.bean.dto.response.Issue;

import java.util.List;

public class IssuesSearch extends SearchBase {

    public List<Issue> items;
}
