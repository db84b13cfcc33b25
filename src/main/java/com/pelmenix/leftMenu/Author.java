/*
 * Plain Gson holder for a commit author's name and date strings.
 */
package com.pelmenix.leftMenu;

import com.google.gson.annotations.SerializedName;

class Author {
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("date")
	public String date;

}
