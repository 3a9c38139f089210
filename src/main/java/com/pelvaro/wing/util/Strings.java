/*
 * Holds a static equality check that accepts null on either side.
 */
package com.pelvaro.wing.util;

/** String helpers. */
public final class Strings {
  private Strings() {
  }

  /** Null-safe equality: two nulls are equal. */
  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
