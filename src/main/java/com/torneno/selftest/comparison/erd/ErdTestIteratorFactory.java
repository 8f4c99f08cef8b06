/*
 * Builds a ready-to-use iterator: it first loads the test cases (which logs their count), then
 * gives them to a new iterator along with a runner of its own.
 */
package com.torneno.selftest.comparison.erd;

import com.torneno.core.util.ThreadedRunner;
import com.torneno.object.test.TestRunService;
import com.torneno.selftest.AdminContextHelper;
import com.torneno.selftest.api.SelfTestRunContext;

import java.util.Set;
import java.util.concurrent.Executors;

public class ErdTestIteratorFactory {
    private final AdminContextHelper adminContextHelper;
    private final TestRunService testRunService;
    private final ErdTestCaseProvider testCaseProvider;

    public ErdTestIteratorFactory(AdminContextHelper adminContextHelper, TestRunService testRunService, ErdTestCaseProvider testCaseProvider) {
        this.adminContextHelper = adminContextHelper;
        this.testRunService = testRunService;
        this.testCaseProvider = testCaseProvider;
    }

    public ErdTestIterator getIterator(SelfTestRunContext context) throws Exception {
        Set<ErdTestCase> testCases = testCaseProvider.getTestCases(context);
        // Each iterator gets its own cached thread pool, and the pool is released only when that
        // iterator is closed.
        ThreadedRunner threadedRunner = new ThreadedRunner(Executors.newCachedThreadPool());
        return new ErdTestIterator(adminContextHelper, testRunService, testCases, context, threadedRunner);
    }
}
