/*
 * Immutable record of one test run: its identifier, status, jiraTestCase value and durationMs, the
 * wall-clock milliseconds measured by the instrumented run methods. One is built per test and
 * passed to the suite context for logging.
 */
package com.torneno.selftest.api;

/**
 * result of self test run
 */
public final class SelfTestResult {
  private final String uniqueTestIdentifier;
  private final SelfTestStatus status;
  private final long durationMs;
  private final String jiraTestCase;

  public SelfTestResult(String uniqueTestIdentifier, SelfTestStatus status, long durationMs,
          String jiraTestCase) {
    this.uniqueTestIdentifier = uniqueTestIdentifier;
    this.status = status;
    this.durationMs = durationMs;
    this.jiraTestCase = jiraTestCase;
  }

  public String getUniqueTestIdentifier() {
    return uniqueTestIdentifier;
  }

  public SelfTestStatus getStatus() {
    return status;
  }

  public long getDurationMs() {
    return durationMs;
  }

  public String getJiraTestCase() {
    return jiraTestCase;
  }
}
