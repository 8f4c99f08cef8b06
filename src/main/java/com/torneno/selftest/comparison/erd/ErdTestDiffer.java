/*
 * Compares two maps of test key to result string, taken before and after, and returns only the
 * keys that differ, mapped to the after result or to "Missing". Each call builds a fresh instance
 * to hold its counters, so the differ itself keeps no state between calls. Counts of same,
 * new-passing, new-failing, timed-out and mismatching tests are logged to the run context as data
 * points.
 */
package com.torneno.selftest.comparison.erd;

import com.torneno.object.test.TestCaseResult;
import com.torneno.selftest.api.SelfTestRunContext;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ErdTestDiffer {
    /**
     * Result value reported for a key that appears in only one of the two maps.
     */
    public static final String MISSING = "Missing";

    enum DataPoint {
        NUM_MISMATCHING_TESTS,
        NUM_MISSING_TESTS,
        NUM_SAME_TESTS,
        NUM_NEW_FAILING_TESTS,
        NUM_NEW_PASSING_TESTS,
        NUM_CASES_TIMEOUT_BEFORE_ONLY,
        NUM_CASES_TIMEOUT_AFTER_ONLY
    }

    public ErdTestDiffer() {
    }


    public Map<String, String> diffResults(Map<String, String> before, Map<String, String> after, SelfTestRunContext context) {
        return new ErdTestDifferInstance(before, after, context).diff();
    }

    /**
     * Holds the counters for a single comparison; it is created and used once by diffResults.
     */
    private static class ErdTestDifferInstance {
        private final Map<String, String> before;
        private final Map<String, String> after;
        private final SelfTestRunContext context;
        private final Map<String, String> differentResults;
        private int numCasesTimeoutBeforeOnly = 0;
        private int numCasesTimeoutAfterOnly = 0;
        private int numSameResult = 0;
        private int numNewPassingTests = 0;
        private int numNewFailingTests = 0;

        public ErdTestDifferInstance(Map<String, String> before, Map<String, String> after, SelfTestRunContext context) {
            differentResults = new HashMap<>();
            this.before = before;
            this.after = after;
            this.context = context;
        }

        public Map<String, String> diff() {
            Set<String> beforeTests = before.keySet();
            Set<String> afterTests = after.keySet();
            // Both sets are Guava views over the two key sets, and neither map is changed during
            // the diff.
            Set<String> tests = Sets.intersection(beforeTests, afterTests);
            // Keys present on only one side are all reported as Missing, whichever side lacks
            // them.
            Set<String> missingTests = Sets.symmetricDifference(beforeTests, afterTests);
            context.logDataPoint(DataPoint.NUM_MISSING_TESTS, missingTests.size());
            for (String missingTest : missingTests) {
                differentResults.put(missingTest, MISSING);
            }
            for (String test : tests) {
                String afterResult = after.get(test);
                String beforeResult = before.get(test);
                // The comparison ignores case, so "pass" and "PASS" count as the same result. The
                // after value must be non-null for every key present in both maps.
                if (afterResult.equalsIgnoreCase(beforeResult)) {
                    numSameResult++;
                } else {
                    compareDifferentTestResults(test, beforeResult, afterResult);
                }
            }
            logDataPoints();
            return differentResults;
        }

        /**
         * A timeout after is checked before a timeout before, but because the two results differ
         * here, at most one side can be the timeout name. Otherwise the after value is recorded.
         * For example, before "PASS" and after "FAIL" records FAIL and increments the new-failing
         * count.
         */
        private void compareDifferentTestResults(String test, String beforeResult, String afterResult) {
            // A timeout on only one side is counted but not reported as a different result
            if (ErdTestExceptionType.TIMEOUT_EXCEPTION.name().equals(afterResult)) {
                numCasesTimeoutAfterOnly++;
            } else if (ErdTestExceptionType.TIMEOUT_EXCEPTION.name().equals(beforeResult)) {
                numCasesTimeoutBeforeOnly++;
            } else {
                differentResults.put(test, afterResult);
                if (TestCaseResult.TestCaseResultStatus.PASS.name().equals(afterResult)) {
                    numNewPassingTests++;
                }
                if (TestCaseResult.TestCaseResultStatus.FAIL.name().equals(afterResult)) {
                    numNewFailingTests++;
                }
            }
        }

        private void logDataPoints() {
            context.logDataPoint(DataPoint.NUM_CASES_TIMEOUT_AFTER_ONLY, numCasesTimeoutAfterOnly);
            context.logDataPoint(DataPoint.NUM_CASES_TIMEOUT_BEFORE_ONLY, numCasesTimeoutBeforeOnly);
            context.logDataPoint(DataPoint.NUM_SAME_TESTS, numSameResult);
            context.logDataPoint(DataPoint.NUM_NEW_PASSING_TESTS, numNewPassingTests);
            context.logDataPoint(DataPoint.NUM_NEW_FAILING_TESTS, numNewFailingTests);
            // The mismatch total includes Missing keys, because they are in differentResults, plus
            // both timeout counts. For example, 2 missing, 1 changed and 1 timeout after give 4.
            context.logDataPoint(DataPoint.NUM_MISMATCHING_TESTS, differentResults.size() + numCasesTimeoutAfterOnly + numCasesTimeoutBeforeOnly);
        }
    }
}
