/*
 * A section item holding only a name, drawn as a header row.
 */
package com.pelmenix.devbox;

public class StackHeader extends Item {
  
  public StackHeader(String name) {
    super(name);
  }

  @Override
  public boolean isSection() {
    return true;
  }
}
