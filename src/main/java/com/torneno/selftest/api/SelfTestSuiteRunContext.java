/*
 * Suite-wide context holding the suite name, run UUID, comparison storage and results logger for
 * one run of a suite. It creates per-test SelfTestRunContext objects that share those same four
 * values. It also forwards suite-level events to the logger, tagged with the suite name and run
 * UUID: test results, stats, the overall result and the before and after hook durations.
 */
package com.torneno.selftest.api;

import com.torneno.selftest.SelfTestResultsLogger;
import com.torneno.selftest.comparison.ComparisonStorageService;
import com.torneno.selftest.response.SelfTestSuiteStats;
import com.torneno.selftest.response.SuiteResultsResponse;

public class SelfTestSuiteRunContext {
  private final String suiteName;
  private final String runUuid;
  private final ComparisonStorageService comparisonStorageService;
  private final SelfTestResultsLogger selfTestResultsLogger;

  public SelfTestSuiteRunContext(String suiteName, String runUuid, ComparisonStorageService comparisonStorageService,
          SelfTestResultsLogger selfTestResultsLogger) {
    this.suiteName = suiteName;
    this.runUuid = runUuid;
    this.comparisonStorageService = comparisonStorageService;
    this.selfTestResultsLogger = selfTestResultsLogger;
  }

  public SelfTestRunContext createRunContext(String uniqueTestIdentifier) {
    return new SelfTestRunContext(uniqueTestIdentifier, suiteName, runUuid, comparisonStorageService, selfTestResultsLogger);
  }

  public void logTestResult(SelfTestResult result) {
    selfTestResultsLogger.logTestResult(suiteName, result, runUuid);
  }

  /**
   * Suite-level data points pass an empty test identifier, and every number is converted to
   * double, so an Integer 3 is logged as 3.0.
   */
  public void logDataPoint(Enum key, Number value) {
    selfTestResultsLogger.logDataPoint(suiteName, "", key, value.doubleValue(), runUuid);
  }

  /**
   * The literal 1 boxes to an Integer, which matches the Number overload and is logged as 1.0.
   */
  public void logDataPoint(Enum key) {
    logDataPoint(key, 1);
  }

  public void logException(Throwable exception) {
    // An empty string is passed as the test identifier, as for suite-level data points.
    selfTestResultsLogger.logException(suiteName, "", runUuid, exception);
  }

  public void logSuiteStats(SelfTestSuiteStats stats) {
    selfTestResultsLogger.logSuiteStats(suiteName, stats, runUuid);
  }

  public void logSuiteResult(SuiteResultsResponse suiteResult, long duration) {
    selfTestResultsLogger.logSuiteResult(suiteName, suiteResult, duration, runUuid);
  }

  public void logSuiteBeforeTests(long duration) {
    selfTestResultsLogger.logSuiteBeforeTests(suiteName, duration, runUuid);
  }

  public void logSuiteAfterTests(long duration) {
    selfTestResultsLogger.logSuiteAfterTests(suiteName, duration, runUuid);
  }

  public String getSuiteName() {
    return suiteName;
  }

  public String getRunUuid() {
    return runUuid;
  }

  public ComparisonStorageService getComparisonStorageService() {
    return comparisonStorageService;
  }

  public SelfTestResultsLogger getSelfTestResultsLogger() {
    return selfTestResultsLogger;
  }
}
