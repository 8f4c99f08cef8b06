/*
 * Sorts a collection of self-test results into four status buckets once, at construction, and
 * exposes them. The getters return the internal lists themselves, so a caller that changes one
 * also changes what getNumTests reports. Each result lands in exactly one bucket, so the count
 * equals the number of results passed in.
 */
package com.torneno.selftest.response;

import com.torneno.selftest.api.SelfTestResult;
import com.torneno.selftest.api.SelfTestStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelfTestSuiteStats {

    private final List<SelfTestResult> successfulTests = new ArrayList<>();
    private final List<SelfTestResult> failedTests = new ArrayList<>();
    private final List<SelfTestResult> erroredTests = new ArrayList<>();

    private final List<SelfTestResult> pendingComparisonTests = new ArrayList<>();

    /**
     * Takes each result in the collection's iteration order, and each bucket keeps that order.
     */
    public SelfTestSuiteStats(final Collection<SelfTestResult> selfTestResults) {
        processSelfTestResults(selfTestResults);
    }

    public List<SelfTestResult> getSuccessfulTests() {
        return successfulTests;
    }

    public List<SelfTestResult> getFailedTests() {
        return failedTests;
    }

    public List<SelfTestResult> getErroredTests() {
        return erroredTests;
    }

    public List<SelfTestResult> getPendingComparisonTests() {
        return pendingComparisonTests;
    }

    public int getNumTests() {
        return successfulTests.size() + failedTests.size() + erroredTests.size() + pendingComparisonTests.size();
    }

    private void processSelfTestResults(Collection<SelfTestResult> results) {
        for (SelfTestResult testResult : results) {
            // NOT_SET and SKIP count as successful along with PASS.
            if (testResult.getStatus() == SelfTestStatus.PASS ||
                testResult.getStatus() == SelfTestStatus.NOT_SET ||
                testResult.getStatus() == SelfTestStatus.SKIP) {
                successfulTests.add(testResult);
            } else if (testResult.getStatus() == SelfTestStatus.PENDING_COMPARISON) {
                pendingComparisonTests.add(testResult);
            } else if (testResult.getStatus() == SelfTestStatus.FAIL) {
                failedTests.add(testResult);
            } else {
                // Every other status, ERROR included, lands here, and so does a null status,
                // because none of the checks above match it.
                erroredTests.add(testResult);
            }
        }
    }
}
