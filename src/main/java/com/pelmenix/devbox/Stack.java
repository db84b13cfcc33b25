/*
 * Gson-mapped stack with a name, a platform and a list of selectable elements, each identified by
 * its code.
 */
package com.pelmenix.devbox;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Stack {
  @SerializedName("name")
  public String name;
  @SerializedName("platform")
  public String platform;
  
  @SerializedName("list")
  public ArrayList<Element> list;
  
  public class Element {
    @SerializedName("desc")
    public String description;
    
    @SerializedName("name")
    public String name;
    
    @SerializedName("code")
    public String code;
    
    /**
     * Reads the JSON key "default", which is a reserved word in Java and so can't be a field name.
     */
    @SerializedName("default")
    public boolean isDefault;
  }
}
