/*
 * A non-section list item wrapping one Stack.Element, labelled with its name and returning the
 * element for clicks.
 */
package com.pelmenix.devbox;

public class StackElement extends Item {

  private Stack.Element element;
  
  public StackElement(Stack.Element element) {
    super(element.name);
    this.element = element;
  }

  @Override
  public boolean isSection() {
    return false;
  }
  
  public Stack.Element getElement() {
    return element;
  }

}
