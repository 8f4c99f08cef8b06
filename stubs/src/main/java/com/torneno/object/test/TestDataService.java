// Stand-in for the host platform's test data service: reads the test cases of host data at each use.
package com.torneno.object.test;

public class TestDataService {

  public TestData.TestCase getTestCase(TestData.TestDataId testDataId) {
    return TestRunService.testCases().stream()
        .filter(testCase -> testCase.getId() == testDataId.getTestCaseId()
            && testCase.getTestDataId().getObjectUuid().equals(testDataId.getObjectUuid()))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No test case " + testDataId.getObjectUuid()));
  }
}
