/*
 * Static tracing helpers: enabled looks up one switch name, and trace prints the source's class
 * name, the message and any throwable.
 */
package com.pelvaro.wi.util;

import java.util.Arrays;

/** Trace switches, named in the system property "trace" (comma separated); output goes to standard error. */
public final class Trace {
  private Trace() {
  }

  public static boolean enabled(String name) {
    // The whole property is split on commas and compared exactly, so a space after a comma or a
    // different case makes a name not match.
    return Arrays.asList(System.getProperty("trace", "").split(",")).contains(name);
  }

  public static void trace(Object source, String message) {
    trace(source, message, null);
  }

  public static void trace(Object source, String message, Throwable t) {
    System.err.println(source.getClass().getName() + ": " + message + (t == null ? "" : " (" + t + ")"));
  }
}
