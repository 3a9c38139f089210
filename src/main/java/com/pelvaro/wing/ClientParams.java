/*
 * Parameters in insertion order; the copy constructor copies the base's entries, so later changes
 * to one map don't reach the other.
 */
package com.pelvaro.wing;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named parameters for a client: strings are kept quoted and escaped, literals as given. */
public class ClientParams {
  private final Map params;

  public ClientParams() {
    params = new LinkedHashMap();
  }

  public ClientParams(ClientParams base) {
    params = new LinkedHashMap(base.params);
  }

  public void setStringParam(String name, String value) {
    // Backslashes are escaped before quotes, so a"b\ is stored as "a\"b\\"; the other order would
    // double the backslash added for the quote.
    params.put(name, '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
  }

  public void setLiteralParam(String name, String value) {
    params.put(name, value);
  }

  /** The parameter as the client gets it, or null when it is not set. */
  public String getParam(String name) {
    return (String) params.get(name);
  }
}
