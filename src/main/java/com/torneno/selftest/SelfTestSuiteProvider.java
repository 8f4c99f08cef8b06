package com.torneno.selftest;

import com.torneno.selftest.api.SelfTestSuite;

/**
 * Interface for any classes which can return a given self test suite by name.
 */
public interface SelfTestSuiteProvider {
  /**
   * SelfTestService treats any exception thrown here, or a null return, as a suite that was not
   * found.
   */
  SelfTestSuite getSuite(String suiteName);
}
