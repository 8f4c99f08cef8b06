/*
 * Per-test context handed to a test's run. It binds the suite name, run UUID and test identifier,
 * so every data point and exception the test logs reaches the shared SelfTestResultsLogger with
 * those three values attached. It also carries the ComparisonStorageService used by comparison
 * tests. SelfTestListSuite obtains one per test from the suite context's createRunContext.
 */
package com.torneno.selftest.api;

import com.torneno.selftest.SelfTestResultsLogger;
import com.torneno.selftest.comparison.ComparisonStorageService;

public class SelfTestRunContext {
  private final String suiteName;
  private final String runUuid;
  private final String uniqueTestIdentifier;
  private final ComparisonStorageService comparisonStorageService;
  private final SelfTestResultsLogger selfTestResultsLogger;

  public SelfTestRunContext(String uniqueTestIdentifier, String suiteName, String runUuid,
          ComparisonStorageService comparisonStorageService, SelfTestResultsLogger selfTestResultsLogger) {
    this.uniqueTestIdentifier = uniqueTestIdentifier;
    this.suiteName = suiteName;
    this.runUuid = runUuid;
    this.comparisonStorageService = comparisonStorageService;
    this.selfTestResultsLogger = selfTestResultsLogger;
  }

  public void logDataPoint(Enum<?> key, Integer value) {
    selfTestResultsLogger.logDataPoint(suiteName, uniqueTestIdentifier, key, value, runUuid);
  }

  public void logDataPoint(Enum<?> key, Float value) {
    selfTestResultsLogger.logDataPoint(suiteName, uniqueTestIdentifier, key, value, runUuid);
  }

  public void logDataPoint(Enum<?> key, Long value) {
    selfTestResultsLogger.logDataPoint(suiteName, uniqueTestIdentifier, key, value, runUuid);
  }

  /**
   * The literal 1 boxes to Integer, so this counts one occurrence through the Integer overload.
   */
  public void logDataPoint(Enum<?> key) {
    logDataPoint(key, 1);
  }

  public void logException(Throwable exception) {
    selfTestResultsLogger.logException(suiteName, uniqueTestIdentifier, runUuid, exception);

  }

  /**
   * Unlike the one-argument form, this also passes a key along with the exception.
   */
  public void logException(Throwable exception, Enum<?> key) {
    selfTestResultsLogger.logException(suiteName, uniqueTestIdentifier, key, runUuid, exception);
  }

  public String getUniqueTestIdentifier() {
    return uniqueTestIdentifier;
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
