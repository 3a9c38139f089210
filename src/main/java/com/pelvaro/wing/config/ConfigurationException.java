/*
 * Checked exception whose message is the LocalizableString's toString, fixed when the exception is
 * built.
 */
package com.pelvaro.wing.config;

import com.pelvaro.wing.util.LocalizableString;

/** The configuration can't be used; the message is localized. */
public class ConfigurationException extends Exception {
  public ConfigurationException(LocalizableString message) {
    super(message.toString());
  }
}
