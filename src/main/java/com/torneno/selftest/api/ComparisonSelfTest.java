/*
 * Runs a test whose result is kept between runs and judged against the earlier one rather than on
 * its own. The instrumented run calls runTest inside a debug trace span, then hands the result to
 * storeTestResult. That method passes it to the context's ComparisonStorageService and, when an
 * earlier result comes back, to the subclass's compare. Any failure along the way is logged to the
 * context, the logger and the trace, and becomes an ERROR status instead of being thrown.
 */
package com.torneno.selftest.api;

import com.torneno.selftest.comparison.ComparisonStorageService;
import com.torneno.selftest.comparison.ComparisonStorageServiceException;
import com.torneno.tracing.TracingHelper;
import com.torneno.tracing.allow.AllowedStringTags;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A test that can be run multiple times and the results compared for consistency.
 */
public abstract class ComparisonSelfTest<T> extends SelfTestType {
  private static final Logger LOG = LoggerFactory.getLogger(ComparisonSelfTest.class);

  /**
   * Keys logged once per failure through the context's logDataPoint, which records each with a
   * value of 1; each names the stage that failed.
   */
  enum DataPoint {
    ERROR_RUNNING_TEST,
    ERROR_STORING_TEST_RESULT,
    ERROR_COMPARING_TEST_RESULT
  }

  public ComparisonSelfTest(String uniqueTestIdentifier, String jiraTestCase) {
    super(uniqueTestIdentifier, jiraTestCase);
  }

  public abstract T runTest(SelfTestRunContext context);

  /**
   * previousResult is the stored earlier result for this identifier; currentResult is the current
   * run's result.
   */
  public abstract SelfTestStatus compare(T previousResult, T currentResult, SelfTestRunContext context);

  @Override
  SelfTestResult runSelfTestWithInstrumentation(SelfTestRunContext context) {
    return TracingHelper.traceDebug("self-test-run-with-instrumentation", () -> {
      TracingHelper.setTagDebug("type", TestType.ComparisonSelfTest);
      TracingHelper.setTagDebug(AllowedStringTags.uniqueTestIdentifier, uniqueTestIdentifier);
      SelfTestStatus status;
      // The duration covers only runTest: end is read before storing and comparing, so a slow
      // storage call or comparison does not count toward the reported time.
      long start = System.currentTimeMillis();
      long end;
      try {
        T testResult = runTest(context);
        end = System.currentTimeMillis();
        status = storeTestResult(context, testResult);
      } catch (Exception e) {
        context.logDataPoint(DataPoint.ERROR_RUNNING_TEST);
        context.logException(e);
        end = System.currentTimeMillis();
        LOG.error("An exception occurred while running test {}", uniqueTestIdentifier, e);
        status = SelfTestStatus.ERROR;
        TracingHelper.markAsErrorDebug();
        TracingHelper.addLogDebug(e);
      }
      return new SelfTestResult(uniqueTestIdentifier, status, end - start, jiraTestCase);
    });
  }

  private SelfTestStatus storeTestResult(SelfTestRunContext context, T testResult) {
    ComparisonStorageService comparisonStorageService = context.getComparisonStorageService();
    try {
      Optional<T> prevResult = comparisonStorageService.storeResult(uniqueTestIdentifier, testResult);
      // An empty Optional means no earlier result was returned, so the run reports
      // PENDING_COMPARISON without calling compare.
      if (prevResult.isPresent()) {
        return TracingHelper.traceDebug("self-test-compare-with-previous-result", () -> {
          return compare(prevResult.get(), testResult, context);
        });
      }
      return SelfTestStatus.PENDING_COMPARISON;
    } catch (ComparisonStorageServiceException e) {
      context.logDataPoint(DataPoint.ERROR_STORING_TEST_RESULT);
      context.logException(e);
      LOG.error("An exception occurred while storing results for {}", uniqueTestIdentifier, e);
    } catch (Exception e) {
      context.logDataPoint(DataPoint.ERROR_COMPARING_TEST_RESULT);
      context.logException(e);
      LOG.error("An exception occurred while comparing results for {}", uniqueTestIdentifier, e);
    }
    return SelfTestStatus.ERROR;
  }

}
