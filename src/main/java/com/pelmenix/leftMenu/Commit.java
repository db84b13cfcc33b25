/*
 * Gson holder for a commit's author, shown as name, space, date.
 */
package com.pelmenix.leftMenu;

import com.google.gson.annotations.SerializedName;

class Commit {
	
	@SerializedName("author")
	public Author author;
	
	public String getName(){
		return author.name + " " + author.date;
	}

}
