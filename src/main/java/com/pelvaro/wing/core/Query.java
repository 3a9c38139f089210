/*
 * Keeps one criterion per attribute, so adding an attribute twice keeps only the last value; an
 * empty query matches every resource.
 */
package com.pelvaro.wing.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Criteria on attributes; a resource matches when it meets every one. */
public class Query {
  private final Map criteria = new HashMap();

  /**
   * Adds a criterion: a null value asks that the attribute be absent, a Set allows any of its
   * values, and a List attribute matches when it holds the value.
   */
  public Query add(String attribute, Object value) {
    criteria.put(attribute, value);
    return this;
  }

  public Object getCriterion(String attribute) {
    return criteria.get(attribute);
  }

  public boolean matches(Resource r) {
    for (Iterator i = criteria.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      Object want = e.getValue(), have = r.getAttribute((String) e.getKey());
      // A null want needs the attribute absent, and a Set want is tested before a List have; e.g.
      // want ".txt" against have [".doc", ".txt"] matches through contains.
      boolean ok = want == null ? have == null
        : want instanceof Set ? ((Set) want).contains(have)
        : have instanceof List ? ((List) have).contains(want)
        : want.equals(have);
      if (!ok) {
        return false;
      }
    }
    return true;
  }
}
