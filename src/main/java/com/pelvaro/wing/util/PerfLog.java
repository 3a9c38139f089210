/*
 * Collects timed checkpoints as text; only PerfTimer can create one or record into it, and the
 * thread-local shared with PerfTimer decides which log receives checkpoints.
 */
package com.pelvaro.wing.util;

/** Checkpoints of one operation on one thread, with the milliseconds since it started. */
public class PerfLog {
  private final long start = System.currentTimeMillis();
  private final StringBuffer entries;

  PerfLog(String name) {
    entries = new StringBuffer(name);
  }

  void record(String checkpoint) {
    // Appends e.g. ", db=12ms", measured from construction.
    entries.append(", ").append(checkpoint).append('=').append(elapsed()).append("ms");
  }

  public long elapsed() {
    return System.currentTimeMillis() - start;
  }

  /** Ends the log; later checkpoints on this thread are not recorded. */
  public void close() {
    // Clears whatever log the calling thread holds, which is this one only when called on the
    // thread that started it.
    PerfTimer.current.remove();
  }

  public String toString() {
    return entries + ", total=" + elapsed() + "ms";
  }
}
