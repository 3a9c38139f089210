/*
 * Holds a key and arguments and formats them only when toString runs, so the text follows whatever
 * bundle the factory gives at that moment.
 */
package com.pelvaro.wing.util;

import java.text.MessageFormat;

/** A message key and its arguments, rendered through the factory's bundle. */
public class LocalizableString {
  private final ResourceBundleFactory factory;
  private final String key;
  private final Object[] args;

  public LocalizableString(ResourceBundleFactory factory, String key) {
    this(factory, key, new Object[0]);
  }

  public LocalizableString(ResourceBundleFactory factory, String key, Object[] args) {
    this.factory = factory;
    this.key = key;
    this.args = args;
  }

  public String toString() {
    // The bundle lookup throws MissingResourceException when the key is absent.
    return MessageFormat.format(factory.getBundle().getString(key), args);
  }
}
