/*
 * Collects every test case the test run service would queue for an all-tests job and wraps each
 * one with an identifier. The lookup runs with admin rights, and the number found is recorded as a
 * data point on the run context.
 */
package com.torneno.selftest.comparison.erd;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataService;
import com.torneno.object.test.TestRunService;
import com.torneno.selftest.AdminContextHelper;
import com.torneno.selftest.api.SelfTestRunContext;

import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErdTestCaseProvider {
    private static final Logger LOG = LoggerFactory.getLogger(ErdTestCaseProvider.class);

    enum TestStats {
        NUM_ERD_TEST_CASES_ON_SYSTEM
    }

    private final TestRunService testRunService;
    private final TestDataService testDataService;
    private final AdminContextHelper adminContextHelper;

    public ErdTestCaseProvider(TestRunService testRunService, TestDataService testDataService, AdminContextHelper adminContextHelper) {
        this.testRunService = testRunService;
        this.testDataService = testDataService;
        this.adminContextHelper = adminContextHelper;
    }
    /**
     * The lookup runs inside runAsAdmin so that fetching test data does not fail on the caller's
     * privileges. The count is logged only after the lookup returns, so no data point is recorded
     * if it throws.
     */
    public Set<ErdTestCase> getTestCases(SelfTestRunContext context) throws Exception {
        Set<ErdTestCase> tests = adminContextHelper.runAsAdmin(() -> {
            LOG.info("Running ERD Test Cases Self Test Suite");
            return getTestCasesInner();
        });
        context.logDataPoint(TestStats.NUM_ERD_TEST_CASES_ON_SYSTEM, tests.size());

        return tests;
    }

    /**
     * Creating the all-tests job is used only to list its queued cases. Each case is then reloaded
     * by its test data id to get the full test case object.
     */
    private Set<ErdTestCase> getTestCasesInner() throws InsufficientPrivilegesException, ObjectNotFoundException  {
        LOG.info("Retrieving ERD Test Cases on System");
        // Collecting to a set merges entries whose identifier and test case are both equal.
        return testRunService.createAllTestsJob().getQueuedTestCases().stream()
                .map(test -> {
                    TestData.TestCase testCase = testDataService.getTestCase(test.getTestDataId());
                    String objectUuid = testCase.getTestDataId().getObjectUuid();
                    // The key joins the owning object's UUID and the case id with '#'. For
                    // example, UUID "u1" and id 7 give "u1#7", which is the key the comparison
                    // maps use.
                    String testIdentifier = String.format("%s#%s", objectUuid, testCase.getId());
                    return new ErdTestCase(testIdentifier, testCase);
                })
                .collect(Collectors.toSet());
    }
}
