/*
 * Aggregator and MPSSource both answer queries through it, and either may fail with an unreachable
 * source or a refused token.
 */
package com.pelvaro.wing.core;

import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.Component;
import com.pelvaro.wing.SourceIOException;

/** A component that answers queries for resources. */
public interface Provider extends Component {
  QueryResult findResources(Query query, Context context) throws SourceIOException, AccessTokenException;
}
