/*
 * Resources are kept by id in a LinkedHashMap, so source order is kept, and the status ends up as
 * the highest one any source reported.
 */
package com.pelvaro.wing.core;

import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.Component;
import com.pelvaro.wing.SourceIOException;

import java.util.LinkedHashMap;
import java.util.Map;

/** Asks every source and merges their answers, keeping the first resource of each id. */
public class Aggregator implements Provider {
  private final Source[] sources;

  public Aggregator(Source[] sources, Map params) {
    this.sources = sources;
  }

  /**
   * Returns the sources as children so ComponentGraphWalker can reach them.
   */
  public Component[] getChildren() {
    return sources;
  }

  /**
   * A source that can't be reached makes the result PARTIAL_TEMP while another answers; when none
   * answers, the first failure is thrown.
   */
  public QueryResult findResources(Query query, Context context) throws SourceIOException, AccessTokenException {
    Map found = new LinkedHashMap();
    int status = QueryResult.OK;
    SourceIOException failure = null;
    // With no sources there is nothing to fail, so that case counts as answered and gives an empty
    // OK result instead of throwing a null failure.
    boolean answered = sources.length == 0;
    for (int i = 0; i < sources.length; i++) {
      // Only SourceIOException is caught; an AccessTokenException from any source ends the whole
      // query.
      try {
        QueryResult r = sources[i].findResources(query, context);
        answered = true;
        // Math.max works because statuses rise with precedence (OK 0, PARTIAL_TEMP 1,
        // PARTIAL_PERSISTENT 2); a 2 from one source outranks a 1 from a failure.
        status = Math.max(status, r.getStatus());
        for (int j = 0; j < r.getResources().length; j++) {
          Resource res = r.getResources()[j];
          if (!found.containsKey(res.getAttribute(Resource.ID))) {
            found.put(res.getAttribute(Resource.ID), res);
          }
        }
      } catch (SourceIOException e) {
        if (failure == null) {
          failure = e;
        }
        status = Math.max(status, QueryResult.PARTIAL_TEMP);
      }
    }
    if (!answered) {
      throw failure;
    }
    return new QueryResult((Resource[]) found.values().toArray(new Resource[0]), status);
  }
}
