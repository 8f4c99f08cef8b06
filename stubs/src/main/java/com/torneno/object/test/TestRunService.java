// Stand-in for the host platform's test run service: runs the test cases of host data.
package com.torneno.object.test;

import com.torneno.host.HostData;

import java.util.List;

public class TestRunService {

  static List<TestData.TestCase> testCases() {
    return HostData.list("erdTestCases", TestData.TestCase[].class);
  }

  /** A job that queues every test case on the system. */
  public TestRunJob createAllTestsJob() {
    return new TestRunJob(testCases());
  }

  /** Takes the case's delay, then gives its outcome. */
  public TestCaseResult runTestCase(TestData.TestCase testCase) {
    return testCase.run();
  }

  public static class TestRunJob {
    private final List<TestData.TestCase> queuedTestCases;

    TestRunJob(List<TestData.TestCase> queuedTestCases) {
      this.queuedTestCases = queuedTestCases;
    }

    public List<TestData.TestCase> getQueuedTestCases() {
      return queuedTestCases;
    }
  }
}
