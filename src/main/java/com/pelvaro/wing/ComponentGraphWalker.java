/*
 * Recursive depth-first walk from the root; one shared seen set means shared children and cycles
 * are visited only once.
 */
package com.pelvaro.wing;

import java.util.HashSet;
import java.util.Set;

/** Walks a component graph depth first, each component once. */
public class ComponentGraphWalker {
  /** A false visit skips the component's children. */
  public interface Visitor {
    boolean visit(Component c);
  }

  private final Component root;

  public ComponentGraphWalker(Component root) {
    this.root = root;
  }

  public void walk(Visitor visitor) {
    walk(root, visitor, new HashSet());
  }

  private void walk(Component c, Visitor visitor, Set seen) {
    // seen.add runs first, so a component is marked even when visit returns false, and it is never
    // offered again.
    if (seen.add(c) && visitor.visit(c)) {
      Component[] children = c.getChildren();
      for (int i = 0; i < children.length; i++) {
        walk(children[i], visitor, seen);
      }
    }
  }
}
