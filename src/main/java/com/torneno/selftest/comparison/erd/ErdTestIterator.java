/*
 * Runs a fixed set of test cases one at a time, each as admin on a thread runner with a ten-second
 * limit, and turns every outcome into a result of identifier plus string. A pass yields the status
 * text, a failure yields the raw message, and any exception or timeout yields the name of an
 * ErdTestExceptionType. Every non-pass is also counted as a data point on the context. Callers
 * loop on hasMoreTests and runNextTest, then close the iterator to release the runner.
 */
package com.torneno.selftest.comparison.erd;

import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.util.ThreadedRunner;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.test.NoTestRunnerFoundException;
import com.torneno.object.test.TestCaseResult;
import com.torneno.object.test.TestRunService;
import com.torneno.selftest.AdminContextHelper;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.google.common.collect.ImmutableMap;

import java.io.Closeable;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErdTestIterator implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(ErdTestIterator.class);

    /**
     * Applied separately to each test case; once it expires the case is reported as
     * TIMEOUT_EXCEPTION.
     */
    private static final Duration TEST_CASE_TIMEOUT = Duration.ofSeconds(10);
    /**
     * Maps an exact failure message to a category. Matching is a case-sensitive whole-string
     * lookup, and two different messages both map to the value-and-type category.
     */
    private static final Map<String, BadResult> erdFailureMessages = ImmutableMap.<String, BadResult>builder()
            .put("Assertion expression returned false", BadResult.ASSERTION_RETURNED_FALSE)
            .put("Failed to run", BadResult.FAILED_TO_RUN)
            .put("Test output value did not match asserted value", BadResult.OUTPUT_DID_NOT_MATCH_ASSERTED_VALUE)
            .put("Test output type did not match asserted type", BadResult.OUTPUT_DID_NOT_MATCH_ASSERTED_TYPE)
            .put("Test output did not match asserted type and value", BadResult.OUTPUT_DID_NOT_MATCH_ASSERTED_VALUE_AND_TYPE)
            .put("Test output type did not match asserted type; Test output value did not match asserted value", BadResult.OUTPUT_DID_NOT_MATCH_ASSERTED_VALUE_AND_TYPE)
            .build();
    enum BadResult {
        ASSERTION_RETURNED_FALSE,
        OUTPUT_DID_NOT_MATCH_ASSERTED_VALUE,
        OUTPUT_DID_NOT_MATCH_ASSERTED_TYPE,
        OUTPUT_DID_NOT_MATCH_ASSERTED_VALUE_AND_TYPE,
        FAILED_TO_RUN,
        TEST_RAN_WITH_UNEXPECTED_FAILURE,
        TEST_RAN_WITH_UNEXPECTED_ERROR
    }


    private final Iterator<ErdTestCase> iterator;
    private final SelfTestRunContext context;
    private final AdminContextHelper adminContextHelper;
    private final TestRunService testRunService;
    private final ThreadedRunner threadedRunner;


    /**
     * Iteration order is whatever the given set's iterator yields, and the set is read lazily as
     * tests run.
     */
    public ErdTestIterator(AdminContextHelper adminContextHelper, TestRunService testRunService, Set<ErdTestCase> tests, SelfTestRunContext context, ThreadedRunner threadedRunner) {
        this.adminContextHelper = adminContextHelper;
        this.testRunService = testRunService;
        this.iterator = tests.iterator();
        this.context = context;
        this.threadedRunner = threadedRunner;
    }

    /**
     * Closes the runner that was handed in, so the iterator must not be used after this call.
     */
    @Override
    public void close() {
        threadedRunner.close();
    }

    public boolean hasMoreTests() {
        return iterator.hasNext();
    }

    /**
     * Throws NoSuchElementException once the set is exhausted. The iterator advances before the
     * run, so a test that fails is still consumed and not retried.
     */
    public ErdTestResult runNextTest() throws Exception {
        if (iterator.hasNext()) {
            ErdTestCase testCase = iterator.next();
            LOG.info("Running test case {}", testCase.getTestIdentifier());
            return adminContextHelper.runAsAdmin(() -> {
                return tryRunTestCase(testCase);
            });
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Every path returns a result rather than throwing, so one broken case does not stop the loop.
     * The specific catches come before the general Exception catch so that they take precedence.
     */
    private ErdTestResult tryRunTestCase(ErdTestCase test) {
        try {
            return threadedRunner.run(TEST_CASE_TIMEOUT, () -> {
                return runTestCase(test);
            });
        } catch (TimeoutException e) {
            return handleTestException(test, e, ErdTestExceptionType.TIMEOUT_EXCEPTION);
        } catch (InterruptedException e) {
            return  handleTestException(test, e, ErdTestExceptionType.INTERRUPTED_EXCEPTION);
        } catch (ExecutionException e) {
           // The wrapped cause decides the category; see determineCauseType.
           return handleTestException(test, e, determineCauseType(e.getCause()));
        } catch (Exception e) {
            LOG.error(String.format("Unexpected error trying to run test %s", test.getTestIdentifier()), e);
            return handleTestException(test, e, ErdTestExceptionType.SINGLE_TEST_EXCEPTION);
        }
    }

    /**
     * Checks run in order and the first match wins. A null cause, or any type not listed, falls
     * through to EXECUTION_EXCEPTION.
     */
    private ErdTestExceptionType determineCauseType(Throwable cause) {
        if (cause instanceof PrivilegeException) {
            return ErdTestExceptionType.PRIVILEGES_SINGLE_TEST_EXCEPTION;
        } else if (cause instanceof ObjectNotFoundException) {
            return ErdTestExceptionType.OBJECT_NOT_FOUND_SINGLE_TEST_EXCEPTION;
        } else if (cause instanceof NoTestRunnerFoundException) {
            return ErdTestExceptionType.RUNNER_NOT_FOUND_EXCEPTION;
        } else if (cause instanceof FunctionException) {
            return ErdTestExceptionType.FUNCTION_EXCEPTION;
        } else {
            return ErdTestExceptionType.EXECUTION_EXCEPTION;
        }
    }

    /**
     * On a non-pass, the category data point is logged before the result is built. The stored
     * result is the raw message, so the differ sees message text rather than a status name for
     * failures.
     */
    private ErdTestResult runTestCase(ErdTestCase test) throws PrivilegeException, ObjectNotFoundException, NoTestRunnerFoundException {
        TestCaseResult erdResult = testRunService.runTestCase(test.getTestCase());
        String testIdentifier = test.getTestIdentifier();
        LOG.info("ERD result for {}: {}", testIdentifier, erdResult);
        TestCaseResult.TestCaseResultStatus testCaseStatus = erdResult.getResultStatus();
        final String result;
        if (TestCaseResult.TestCaseResultStatus.PASS == testCaseStatus) {
            result = TestCaseResult.TestCaseResultStatus.PASS.toString();
        } else {
            context.logDataPoint(getBadResult(testCaseStatus, erdResult.getResultMessage()));
            result = erdResult.getResultMessage();
        }
        return new ErdTestResult(testIdentifier, result);
    }

    /**
     * The result string is the enum name, because ErdTestExceptionType does not override toString.
     * That is what lets the differ match TIMEOUT_EXCEPTION by name.
     */
    private ErdTestResult handleTestException(ErdTestCase test, Exception e, ErdTestExceptionType cause) {
        context.logDataPoint(cause);
        // Timeouts are only counted; no stack trace is logged for them.
        if (cause != ErdTestExceptionType.TIMEOUT_EXCEPTION) {
            context.logException(e);
        }
        // Runs for every cause, so an interrupt buried inside an ExecutionException also re-sets
        // the flag.
        restoreInterruptionFlag(e);
        return new ErdTestResult(test.getTestIdentifier(),  cause.toString());
    }

    /**
     * Walks the cause chain and re-sets the current thread's interrupt flag if any link is an
     * InterruptedException, so code further up can still see the interrupt.
     */
    private void restoreInterruptionFlag(Exception e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                break;
            } else if (Objects.equals(cause, cause.getCause())) {
                break;
            } else {
                cause = cause.getCause();
            }
        }
    }

    /**
     * Only a FAIL status is looked up in the message map. Any other non-pass status, or a FAIL
     * with an unlisted message, gives TEST_RAN_WITH_UNEXPECTED_ERROR. For example, FAIL with
     * "Failed to run" gives FAILED_TO_RUN.
     */
    private BadResult getBadResult(TestCaseResult.TestCaseResultStatus status, String message) {
        if (TestCaseResult.TestCaseResultStatus.FAIL == status) {
            BadResult resultException = erdFailureMessages.get(message);
            if (resultException != null) {
                return resultException;
            }
        }
        return BadResult.TEST_RAN_WITH_UNEXPECTED_ERROR;
    }
}
