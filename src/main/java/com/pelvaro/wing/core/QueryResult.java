/*
 * Found resources and a status int that never change; the rising constants let Aggregator combine
 * statuses with Math.max.
 */
package com.pelvaro.wing.core;

/** The resources a query found and how complete the answer is. */
public class QueryResult {
  /** Statuses, in rising precedence. */
  public static final int OK = 0, PARTIAL_TEMP = 1, PARTIAL_PERSISTENT = 2;

  private final Resource[] resources;
  private final int status;

  public QueryResult(Resource[] resources, int status) {
    this.resources = resources;
    this.status = status;
  }

  public Resource[] getResources() { return resources; }
  public int getStatus() { return status; }
}
