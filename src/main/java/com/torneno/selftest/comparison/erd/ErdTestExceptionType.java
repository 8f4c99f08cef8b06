/*
 * Causes recorded when a test case or the case lookup fails. Their names become result strings,
 * and the differ compares those strings by name.
 */
package com.torneno.selftest.comparison.erd;

public enum ErdTestExceptionType {
    PRIVILEGES_GET_TESTS_EXCEPTION,
    OBJECT_NOT_FOUND_GET_TESTS_EXCEPTION,
    PRIVILEGES_SINGLE_TEST_EXCEPTION,
    OBJECT_NOT_FOUND_SINGLE_TEST_EXCEPTION,
    RUNNER_NOT_FOUND_EXCEPTION,
    UNEXPECTED_EXCEPTION,
    TIMEOUT_EXCEPTION,
    INTERRUPTED_EXCEPTION,
    EXECUTION_EXCEPTION,
    FUNCTION_EXCEPTION,
    SINGLE_TEST_EXCEPTION
}
