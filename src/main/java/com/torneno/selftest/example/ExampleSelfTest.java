package com.torneno.selftest.example;

import com.torneno.selftest.SelfTestConstants;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;

import java.util.function.Supplier;

/**
 * An example {@link SelfTest} implementation used to demonstrate the usage of the self-test functionality.
 */
class ExampleSelfTest extends SelfTest {
    private final Supplier<SelfTestStatus> selfTestFunction;

    enum DataPoint {
        EXAMPLE_DATA_POINT
    }

    /**
     * The test is parametrized at the entry point so that its outcome can be chosen by the caller.
     *
     * @param testIdentifier A unique key to associate with this test.
     * @param selfTestFunction The function that contains the code that constitutes this self-test.
     */
    ExampleSelfTest(String testIdentifier, Supplier<SelfTestStatus> selfTestFunction) {
        super(testIdentifier, SelfTestConstants.JIRA_TEST_CASE_DOES_NOT_EXIST);
        this.selfTestFunction = selfTestFunction;
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        // The data point is logged before the supplier runs, so it is recorded even when the
        // supplier never returns.
        context.logDataPoint(DataPoint.EXAMPLE_DATA_POINT, 1);

        // The outcome is whatever the supplier returns, passed on unchanged with no check of its
        // own.
        return selfTestFunction.get();
    }
}
