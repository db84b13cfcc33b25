package com.pelmenix.devbox;

/**
 * A row of the stack list, named; isSection tells headers from elements.
 */
public abstract class Item {

  private final String name;

  public Item(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * True for a section header, false for an element row.
   */
  public abstract boolean isSection();
}
