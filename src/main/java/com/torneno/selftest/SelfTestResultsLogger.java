/*
 * Writes self-test outcomes as log lines, each one a nine-element list with fixed positions: suite
 * name, test identifier, status, duration, key, value, run UUID, Jira test case and exception
 * UUID. Positions a line does not use are filled with empty strings, so every line keeps the same
 * shape. Exceptions are split across two logs: the abbreviated stack trace goes through
 * SelfTestExceptionsLogger under a freshly generated UUID, and the results line carries only that
 * UUID, which lets the two be matched. Suite statistics are written as one data-point line per
 * count.
 */
package com.torneno.selftest;

import com.torneno.selftest.api.SelfTestResult;
import com.torneno.selftest.response.SelfTestSuiteStats;
import com.torneno.selftest.response.SuiteResultsResponse;

import java.util.Arrays;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * This class is responsible for logging self test results
 */
public class SelfTestResultsLogger {
  private static final Logger LOG = Logger.getLogger(SelfTestResultsLogger.class);
  private final SelfTestExceptionsLogger exceptionsLogger;

  /**
   * Values for the key column, used by the data-point, before-tests, after-tests and exception
   * lines.
   */
  private enum KEYS {
    // Keys for the logged data points
    NUM_TESTS,
    NUM_SUCCESSFUL_TESTS,
    NUM_FAILED_TESTS,
    NUM_ERRORED_TESTS,
    NUM_PENDING_COMPARISON_TESTS,
    BEFORE_TESTS_DURATION,
    AFTER_TESTS_DURATION,
    EXCEPTION
  }

  public SelfTestResultsLogger(SelfTestExceptionsLogger exceptionsLogger) {
    this.exceptionsLogger = exceptionsLogger;
  }

  /**
   * The key is a raw Enum, so callers can pass keys from their own enums as well as KEYS; the
   * value goes in the sixth position.
   */
  public void logDataPoint(String testSuiteName, String uniqueTestIdentifier, Enum key, Number value, String runUuid) {
    LOG.info(Arrays.asList(testSuiteName, uniqueTestIdentifier, "", "", key, value, runUuid, "",
        ""));
  }

  /**
   * Test lines fill the status, duration and Jira columns and leave the key and value columns
   * empty.
   */
  public void logTestResult(String testSuiteName, SelfTestResult result, String runUuid) {
    LOG.info(Arrays.asList(testSuiteName, result.getUniqueTestIdentifier(), result.getStatus(),
        result.getDurationMs(), "", "", runUuid, result.getJiraTestCase(), ""));
  }

  public void logSuiteBeforeTests(String testSuiteName, long durationMs, String runUuid) {
    // The duration goes in the fourth column, and the key tells before-tests timing apart from
    // after-tests timing.
    LOG.info(Arrays.asList(testSuiteName, "", "", durationMs, KEYS.BEFORE_TESTS_DURATION, "",
        runUuid, "", ""));
  }

  public void logSuiteAfterTests(String testSuiteName, long durationMs, String runUuid) {
    LOG.info(Arrays.asList(testSuiteName, "", "", durationMs, KEYS.AFTER_TESTS_DURATION, "",
        runUuid, "", ""));
  }

  /**
   * Log result for the entire suite
   */
  public void logSuiteResult(String testSuiteName, SuiteResultsResponse suiteResults, long durationMs, String runUuid) {
    // The status is logged by its enum name, for example SUITE_TIMEOUT, and the test identifier is
    // left blank to mark the line as suite-level.
    LOG.info(Arrays.asList(testSuiteName, "", suiteResults.getStatus().name(), durationMs, "",
        "", runUuid, "", ""));
  }

  /**
   * Logs exceptions from self tests.
   * This logging is done for a set of mandatory fields:
   * testSuiteName, testIdentifier, runUuid.
   *
   * @param runUuid        common uuid correlating to test suite's run
   */
  public void logException(
      String testSuiteName,
      String testIdentifier,
      String runUuid,
      Throwable exception) {
    // Falls back to the EXCEPTION key when the caller has no key of its own.
    logException(testSuiteName, testIdentifier, KEYS.EXCEPTION, runUuid, exception);
  }

  public void logException(
      String testSuiteName,
      String testIdentifier,
      Enum key,
      String runUuid,
      Throwable exception) {
    // A new UUID for each call, so two exceptions from the same test get distinct ids that link
    // each stack-trace line to its own results line.
    String exceptionUuid = UUID.randomUUID().toString();
    // only log the uuid on the results
    exceptionsLogger.logException(exceptionUuid, exception);
    logExceptionUuid(testSuiteName, testIdentifier, key, runUuid, exceptionUuid);
  }

  private void logExceptionUuid(
      String testSuiteName,
      String testIdentifier,
      Enum key,
      String runUuid,
      String exceptionUuid) {
    LOG.info(Arrays.asList(testSuiteName, testIdentifier, "", "", key, "", runUuid, "",
        exceptionUuid));
  }

  public void logSuiteStats(String testSuiteName, SelfTestSuiteStats summary, String runUuid) {
    // The total count comes from getNumTests, while each of the other four counts is the size of
    // the matching list.
    logSuiteStat(testSuiteName, KEYS.NUM_TESTS, summary.getNumTests(), runUuid);
    logSuiteStat(testSuiteName, KEYS.NUM_SUCCESSFUL_TESTS, summary.getSuccessfulTests().size(), runUuid);
    logSuiteStat(testSuiteName, KEYS.NUM_FAILED_TESTS, summary.getFailedTests().size(), runUuid);
    logSuiteStat(testSuiteName, KEYS.NUM_ERRORED_TESTS, summary.getErroredTests().size(), runUuid);
    logSuiteStat(testSuiteName, KEYS.NUM_PENDING_COMPARISON_TESTS, summary.getPendingComparisonTests().size(),
        runUuid);
  }

  /**
   * Stats are logged with an empty test identifier, so each one reads as a suite-level data point.
   */
  private void logSuiteStat(String testSuiteName, KEYS statLabel, int statValue, String runUuid) {
    logDataPoint(testSuiteName, "", statLabel, statValue, runUuid);
  }
}
