// Stand-in for the host platform's expression rule test data; the test cases come from host data.
package com.torneno.object.test;

public final class TestData {
  private TestData() {
  }

  /** Names the object under test and one of its test cases. */
  public static class TestDataId {
    private final String objectUuid;
    private final long testCaseId;

    TestDataId(String objectUuid, long testCaseId) {
      this.objectUuid = objectUuid;
      this.testCaseId = testCaseId;
    }

    public String getObjectUuid() {
      return objectUuid;
    }

    long getTestCaseId() {
      return testCaseId;
    }
  }

  /** A test case with the outcome that running it gives: a status, a message and a delay in ms. */
  public static class TestCase {
    private String objectUuid;
    private long id;
    private TestCaseResult.TestCaseResultStatus status;
    private String message;
    private long delayMs;

    public TestDataId getTestDataId() {
      return new TestDataId(objectUuid, id);
    }

    public long getId() {
      return id;
    }

    TestCaseResult run() {
      try {
        Thread.sleep(delayMs);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Test case " + this + " was interrupted", e);
      }
      return new TestCaseResult(status, message);
    }

    @Override
    public String toString() {
      return objectUuid + "#" + id;
    }
  }
}
