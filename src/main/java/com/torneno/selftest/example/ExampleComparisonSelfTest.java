package com.torneno.selftest.example;

import com.torneno.selftest.SelfTestConstants;
import com.torneno.selftest.api.ComparisonSelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;

import java.security.SecureRandom;

/**
 * An example {@link ComparisonSelfTest} implementation used to demonstrate the usage of the self-test baselining
 * functionality. Each run logs and returns a random value; the comparison always passes.
 */
class ExampleComparisonSelfTest extends ComparisonSelfTest<Integer> {
    private static final String UNIQUE_TEST_IDENTIFIER = "EXAMPLE_COMPARISON_SELF_TEST";
    private final SecureRandom secureRandom = new SecureRandom();

    ExampleComparisonSelfTest() {
        super(UNIQUE_TEST_IDENTIFIER, SelfTestConstants.JIRA_TEST_CASE_DOES_NOT_EXIST);
    }

    enum DataPoints {
        VALUE;
    }

    @Override
    public Integer runTest(SelfTestRunContext context) {
        // nextInt(100) yields 0 to 99 inclusive, so every logged and returned value falls in that
        // range.
        int intValue = secureRandom.nextInt(100);
        context.logDataPoint(DataPoints.VALUE, intValue);
        return intValue;
    }

    /**
     * Static comparison: every pair of values is considered a pass.
     */
    @Override
    public SelfTestStatus compare(Integer previous, Integer current, SelfTestRunContext context) {
        return SelfTestStatus.PASS;
    }
}
