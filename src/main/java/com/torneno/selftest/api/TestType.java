package com.torneno.selftest.api;

/**
 * The kinds of self test.
 */
public enum TestType {
  /**
   * The constant name is set as the "type" trace tag by each test kind.
   */
  SelfTest,
  ComparisonSelfTest
}
