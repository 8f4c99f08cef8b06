// Stand-in for the host platform's test case result.
package com.torneno.object.test;

public class TestCaseResult {
  public enum TestCaseResultStatus {
    PASS,
    FAIL,
    ERROR
  }

  private final TestCaseResultStatus resultStatus;
  private final String resultMessage;

  TestCaseResult(TestCaseResultStatus resultStatus, String resultMessage) {
    this.resultStatus = resultStatus;
    this.resultMessage = resultMessage;
  }

  public TestCaseResultStatus getResultStatus() {
    return resultStatus;
  }

  public String getResultMessage() {
    return resultMessage;
  }

  @Override
  public String toString() {
    return resultStatus + " " + resultMessage;
  }
}
