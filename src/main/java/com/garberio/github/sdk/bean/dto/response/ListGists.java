/*
 * A plain ArrayList of Object elements that adds no members.
 */
package com.garberio.github.sdk.bean.dto.response;

import java.util.ArrayList;

public class ListGists extends ArrayList<Object> {
}
