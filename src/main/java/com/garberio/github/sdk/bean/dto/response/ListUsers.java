/*
 * A plain ArrayList of User elements that adds no members.
 */
package com.garberio.github.sdk.bean.dto.response;

import java.util.ArrayList;

public class ListUsers extends ArrayList<User> {
}
