/*
 * Supplies the current bundle that LocalizableString formats its messages from.
 */
package com.pelvaro.wing.util;

import java.util.ResourceBundle;

/** Gives the bundle of localized strings that the environment chose. */
public interface ResourceBundleFactory {
  ResourceBundle getBundle();
}
