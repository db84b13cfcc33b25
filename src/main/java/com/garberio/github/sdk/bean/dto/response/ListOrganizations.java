/*
 * A plain ArrayList of Object elements that adds no members.
 */
package com.garberio.github.sdk.bean.dto.response;

import java.util.ArrayList;

public class ListOrganizations extends ArrayList<Object> {
}
