/*
 * Runs every ERD test handed out by an iterator, recording each test's identifier and result
 * string along with pass and fail counts, and later compares two such runs. runTest wraps
 * runTestsInternal, which yields a COMPLETE result holding the map, an INTERRUPTED result holding
 * the partial map when the thread is interrupted, or an ERROR result built from an exception type
 * alone through handleException. compare checks status, then cause, then null maps, then sizes,
 * and only then asks ErdTestDiffer for per-test differences; the first mismatch ends the check
 * with FAIL.
 */
package com.torneno.selftest.comparison;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.test.TestCaseResult;
import com.torneno.selftest.api.ComparisonSelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.selftest.comparison.erd.ErdTestCaseComparisonSelfTestResult;
import com.torneno.selftest.comparison.erd.ErdTestDiffer;
import com.torneno.selftest.comparison.erd.ErdTestExceptionType;
import com.torneno.selftest.comparison.erd.ErdTestIterator;
import com.torneno.selftest.comparison.erd.ErdTestIteratorFactory;
import com.torneno.selftest.comparison.erd.ErdTestResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Runs the ERD Tests provided by the iterator.
 * <p>
 * Returns a map of test identifiers to test results if all tests finished running without exceptions.
 */
public class ErdTestCaseComparisonSelfTest extends ComparisonSelfTest<ErdTestCaseComparisonSelfTestResult> {

    private static final String JIRA_TEST_CASE = "AN-148006";

    private final ErdTestIteratorFactory erdTestResultIteratorFactory;
    private final ErdTestDiffer testDiff;

    public ErdTestCaseComparisonSelfTest(
            ErdTestIteratorFactory erdTestResultIteratorFactory,
            ErdTestDiffer testDiff
    ) {
        super("ErdComparisonTest", JIRA_TEST_CASE);
        this.erdTestResultIteratorFactory = erdTestResultIteratorFactory;
        this.testDiff = testDiff;
    }

    /**
     * Counts logged for each run; NUM_ERD_TESTS comes from runTest, the pass and fail counts from
     * runTestsInternal.
     */
    enum DataPoint {
        NUM_ERD_TESTS,
        NUM_FAILING_ERD_TESTS,
        NUM_PASSING_ERD_TESTS,
        NUM_MISSING_ERD_TESTS
    }

    /**
     * Logged by compare to name the check that made a comparison fail.
     */
    enum Comparison {
        BEFORE_RESULTS_NULL,
        AFTER_RESULTS_NULL,
        DIFFERENT_STATUS,
        DIFFERENT_CAUSE,
        DIFFERENT_SIZE
    }

    @Override
    public SelfTestStatus compare(ErdTestCaseComparisonSelfTestResult before, ErdTestCaseComparisonSelfTestResult after, SelfTestRunContext context) {
        // A COMPLETE run compared with an INTERRUPTED one fails here, before any maps are looked
        // at.
        if (before.getStatus() != after.getStatus()) {
            context.logDataPoint(Comparison.DIFFERENT_STATUS);
            return SelfTestStatus.FAIL;
        }

        ErdTestExceptionType beforeExceptionType = before.getCause();
        ErdTestExceptionType afterExceptionType = after.getCause();
        // Objects.equals treats two null causes as equal, so two runs without an exception type
        // pass this check.
        if (!Objects.equals(beforeExceptionType, afterExceptionType)) {
            context.logDataPoint(Comparison.DIFFERENT_CAUSE);
            return SelfTestStatus.FAIL;
        }

        Map<String, String> beforeResults = before.getResults();
        // Reached only when status and cause match; a null map on either side fails the comparison
        // rather than being treated as empty.
        if (beforeResults == null) {
            context.logDataPoint(Comparison.BEFORE_RESULTS_NULL);
            return SelfTestStatus.FAIL;
        }

        Map<String, String> afterResults = after.getResults();
        if (afterResults == null) {
            context.logDataPoint(Comparison.AFTER_RESULTS_NULL);
            return SelfTestStatus.FAIL;
        }

        // Equal sizes can still hold different identifiers or results; finding those is left to
        // the differ.
        if (beforeResults.size() != afterResults.size()) {
            context.logDataPoint(Comparison.DIFFERENT_SIZE);
            return SelfTestStatus.FAIL;
        }

        // PASS only when the differ reports no differing entries; the differ also receives the
        // context.
        Map<String, String> differentResults = testDiff.diffResults(beforeResults, afterResults, context);
        if (differentResults.isEmpty()) {
            return SelfTestStatus.PASS;
        }

        return SelfTestStatus.FAIL;

    }

    @Override
    public ErdTestCaseComparisonSelfTestResult runTest(SelfTestRunContext context) {
        ErdTestCaseComparisonSelfTestResult result = runTestsInternal(context);
        // A missing map counts as zero tests, so NUM_ERD_TESTS is logged for every result,
        // including errors.
        int numTests = result.getResults() == null ? 0 : result.getResults().size();
        context.logDataPoint(DataPoint.NUM_ERD_TESTS, numTests);
        return result;
    }

    private ErdTestCaseComparisonSelfTestResult runTestsInternal(SelfTestRunContext context) {
        Map<String, String> results = new HashMap<>();
        int numFailingTests = 0;
        int numPassingTests = 0;

        try (ErdTestIterator iterator = erdTestResultIteratorFactory.getIterator(context)) {
            while (iterator.hasMoreTests()) {
                // Thread.interrupted clears the interrupt flag as it checks; testing before each
                // test stops the run between tests, e.g. an interrupt after 3 of 10 tests returns
                // a map of 3 entries with the counts so far.
                if (Thread.interrupted()) {
                    context.logDataPoint(ErdTestCaseComparisonSelfTestResult.Status.INTERRUPTED);
                    context.logDataPoint(DataPoint.NUM_FAILING_ERD_TESTS, numFailingTests);
                    context.logDataPoint(DataPoint.NUM_PASSING_ERD_TESTS, numPassingTests);
                    return new ErdTestCaseComparisonSelfTestResult(ErdTestCaseComparisonSelfTestResult.Status.INTERRUPTED,
                            results);
                }
                ErdTestResult testResult = iterator.runNextTest();
                // A repeated identifier overwrites the earlier entry, so the map can end up
                // smaller than the number of tests counted below.
                results.put(testResult.getIdentifier(), testResult.getResult());
                // Only the exact string "PASS" counts as passing; any other result, including
                // null, counts as failing, and calling equals on the constant keeps a null result
                // from throwing.
                if (TestCaseResult.TestCaseResultStatus.PASS.name().equals(testResult.getResult())) {
                    numPassingTests++;
                } else {
                    numFailingTests++;
                }
            }
            context.logDataPoint(DataPoint.NUM_FAILING_ERD_TESTS, numFailingTests);
            context.logDataPoint(DataPoint.NUM_PASSING_ERD_TESTS, numPassingTests);
            return new ErdTestCaseComparisonSelfTestResult(ErdTestCaseComparisonSelfTestResult.Status.COMPLETE,
                    results);
        } catch (InsufficientPrivilegesException e) {
            // Specific exceptions are caught first; the last clause takes anything else, including
            // failures while closing the iterator, and no pass or fail counts are logged on these
            // paths.
            return handleException(context, e, ErdTestExceptionType.PRIVILEGES_GET_TESTS_EXCEPTION);
        } catch (ObjectNotFoundException e) {
            return handleException(context, e, ErdTestExceptionType.OBJECT_NOT_FOUND_GET_TESTS_EXCEPTION);
        } catch (Exception e) {
            return handleException(context, e, ErdTestExceptionType.UNEXPECTED_EXCEPTION);
        }
    }

    private ErdTestCaseComparisonSelfTestResult handleException(
            SelfTestRunContext context,
            Exception e,
            ErdTestExceptionType exceptionType) {
        // The exception type is logged as a data point beside the exception itself, and any
        // results gathered before the failure are dropped from the returned result.
        context.logDataPoint(exceptionType);
        context.logException(e);
        return new ErdTestCaseComparisonSelfTestResult(ErdTestCaseComparisonSelfTestResult.Status.ERROR, exceptionType);
    }

}
