/*
 * Outcomes a test run can report; PENDING_COMPARISON means no earlier stored result.
 */
package com.torneno.selftest.api;

public enum SelfTestStatus {
  PASS,
  FAIL,
  ERROR,
  PENDING_COMPARISON,
  NOT_SET,
  SKIP
}
