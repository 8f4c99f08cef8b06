package com.torneno.selftest.api;

public abstract class SelfTestType {
  /**
   * Package-private; read directly by the suite and by subclasses in this package.
   */
  final String uniqueTestIdentifier;
  final String jiraTestCase;

  public SelfTestType(String uniqueTestIdentifier, String jiraTestCase) {
    this.uniqueTestIdentifier = uniqueTestIdentifier;
    this.jiraTestCase = jiraTestCase;
  }

  /**
   * Package-private, so classes outside this package cannot implement it and must extend SelfTest
   * or ComparisonSelfTest.
   */
  abstract SelfTestResult runSelfTestWithInstrumentation(SelfTestRunContext context);

  /**
   * Setup or cleanup that is specific to this test
   */
  public void beforeTest() {
    // no-op
  }

  public void afterTest() {
    // no-op
  }

}
