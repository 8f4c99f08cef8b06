package com.torneno.selftest.api;

import java.util.Collection;

public interface SelfTestSuite {

  /**
   * SelfTestListSuite returns one result per test in list order, stopping early on interrupt.
   */
  Collection<SelfTestResult> runTests(SelfTestSuiteRunContext context);

  // hooks for any custom actions before and after this suite's tests
  default void beforeTests() {}

  default void afterTests() {}
}
