/*
 * Gson maps the total_count and incomplete_results JSON keys onto these shared search-response
 * fields.
 */
package com.garberio.github.sdk.bean.dto.response.search;

import com.google.gson.annotations.SerializedName;

public class SearchBase {

    @SerializedName("total_count")
    public int totalCount;

    @SerializedName("incomplete_results")
    public boolean incompleteResults;
    
}
