/*
 * A node of the engine graph; ComponentGraphWalker follows getChildren.
 */
package com.pelvaro.wing;

/** A part of the engine graph. */
public interface Component {
  Component[] getChildren();
}
