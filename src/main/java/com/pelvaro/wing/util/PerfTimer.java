/*
 * Keeps each thread's open PerfLog in a thread-local; startLog opens one, replacing any earlier
 * one on that thread, and record does nothing when none is open.
 */
package com.pelvaro.wing.util;

/** Records checkpoints in the calling thread's open PerfLog, if it has one. */
public final class PerfTimer {
  static final ThreadLocal current = new ThreadLocal();

  private PerfTimer() {
  }

  public static PerfLog startLog(String name) {
    PerfLog log = new PerfLog(name);
    current.set(log);
    return log;
  }

  public static void record(String checkpoint) {
    PerfLog log = (PerfLog) current.get();
    if (log != null) {
      log.record(checkpoint);
    }
  }
}
