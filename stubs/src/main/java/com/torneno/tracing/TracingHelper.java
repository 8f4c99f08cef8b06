// Stand-in for the host platform's tracing: runs the traced code and logs its tags at debug.
package com.torneno.tracing;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TracingHelper {
  private static final Logger LOG = LoggerFactory.getLogger(TracingHelper.class);

  private TracingHelper() {
  }

  public static <T> T traceDebug(String spanName, Supplier<T> code) {
    LOG.debug("span {}", spanName);
    return code.get();
  }

  public static void traceRunnableDebug(String spanName, Runnable code) {
    LOG.debug("span {}", spanName);
    code.run();
  }

  public static void setTagDebug(Object tag, Object value) {
    LOG.debug("tag {} = {}", tag, value);
  }

  public static void addLogDebug(Object entry) {
    LOG.debug("log {}", entry);
  }

  public static void markAsErrorDebug() {
    LOG.debug("span marked as error");
  }
}
