/*
 * Holds shared constants for the self-test code: user-facing error messages, the authorization
 * header name, a step version string, a default timeout, a test case id, and the default suite
 * list.
 */
package com.torneno.selftest;

/**
 * Constants related to self-test framework.
 */
public final class SelfTestConstants {
  private SelfTestConstants() {
  }

  public static final String API_KEY_NOT_SET = "Self Test API Key is not set";
  public static final String API_KEY_INCORRECT = "Self Test API Key incorrect";
  public static final String AUTHORIZATION_HEADER = "Authorization";
  public static final String CURRENT_STEP_VERSION_NUMBER = "0.4.0";
  public static final int DEFAULT_TIMEOUT_SECONDS = 60;
  /**
   * Test case id that does not exist in Jira.
   */
  public static final String JIRA_TEST_CASE_DOES_NOT_EXIST = "TEST-1288";
  /**
   * Entries are joined with semicolons into one string; most entries carry a number after a colon,
   * and one carries none.
   */
  public static final String DEFAULT_STEP_SUITES_TO_RUN = String.join(";", new String[] {
      "basicUserLogin-acceptance:300",
      "tempoNavigation-acceptance:300",
      "designNavigation-acceptance:300",
      "adminNavigation-acceptance:300",
      "expressionEvaluator-acceptance",
      "featureToggleConfiguration-acceptance:10"
  });
}
