/*
 * Holds one runnable test case together with the string key that identifies it in comparison
 * results. Two instances are equal only when both the identifier and the test case are equal by
 * their own equals, so a set of these drops exact duplicates.
 */
package com.torneno.selftest.comparison.erd;

import com.torneno.object.test.TestData;

import java.util.Objects;

public class ErdTestCase {
    private final String testIdentifier;
    private final TestData.TestCase testCase;

    public ErdTestCase(String testIdentifier, TestData.TestCase testCase) {
        this.testIdentifier = testIdentifier;
        this.testCase = testCase;
    }

    public String getTestIdentifier() {
        return testIdentifier;
    }

    public TestData.TestCase getTestCase() {
        return testCase;
    }

    @Override
    public String toString() {
        return "ErdTestCase{" +
                "testIdentifier='" + testIdentifier + '\'' +
                ", testCase=" + testCase +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErdTestCase that = (ErdTestCase) o;
        // Objects.equals treats two null fields as equal, so instances built with null arguments
        // still compare without throwing.
        return Objects.equals(testIdentifier, that.testIdentifier) &&
                Objects.equals(testCase, that.testCase);
    }

    @Override
    public int hashCode() {
        return Objects.hash(testIdentifier, testCase);
    }
}
