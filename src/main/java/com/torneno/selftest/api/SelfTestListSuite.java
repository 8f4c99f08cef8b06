/*
 * Runs a list of tests in order, building a per-test run context from the suite context and
 * logging each result as soon as it completes. The list comes from a TestProvider that is asked
 * the first time runTests, beforeTests or afterTests needs it. A non-null list it returns is
 * cached for every later call.
 */
package com.torneno.selftest.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestListSuite implements SelfTestSuite {
  private static final Logger LOG = LoggerFactory.getLogger(SelfTestListSuite.class);

  private List<SelfTestType> tests;
  private final TestProvider testProvider;

  public SelfTestListSuite(SelfTestType... tests) {
    // The varargs form wraps the array in a fixed-size list view.
    this(() -> Arrays.asList(tests));
  }

  public SelfTestListSuite(TestProvider testProvider) {
    this.testProvider = testProvider;
  }

  private List<SelfTestType> getTests() {
    if (tests == null) {
      tests = testProvider.getTests();
    }
    return tests;
  }

  @Override
  public Collection<SelfTestResult> runTests(SelfTestSuiteRunContext context) {
    List<SelfTestResult> results = new ArrayList<>();
    for (SelfTestType test : getTests()) {
      // An interrupted thread stops the loop before the next test, and the results gathered so far
      // are returned; isInterrupted leaves the flag set.
      if (Thread.currentThread().isInterrupted()) {
        break;
      }
      SelfTestRunContext runContext = context.createRunContext(test.uniqueTestIdentifier);
      SelfTestResult result = test.runSelfTestWithInstrumentation(runContext);
      LOG.info("Test {} completed with status: {}", result.getUniqueTestIdentifier(),
              result.getStatus());
      results.add(result);
      context.logTestResult(result);
    }
    return results;
  }

  @Override
  public void beforeTests() {
    for (SelfTestType test : getTests()) {
      test.beforeTest();
    }
  }

  @Override
  public void afterTests() {
    for (SelfTestType test : getTests()) {
      test.afterTest();
    }
  }

  public interface TestProvider {
    List<SelfTestType> getTests();
  }
}
