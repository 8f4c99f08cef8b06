/*
 * Starts self-test suites in the background and reports their results by suite name. runSuites
 * validates each requested suite and runs its beforeTests on the calling thread. It then submits a
 * watcher task to a cached thread pool; the watcher starts the suite on its own thread, waits up
 * to the suite's timeout, logs the outcome and runs afterTests. Each watcher's future is stored in
 * a shared map keyed by suite name. getSuiteResults reads that map to answer missing, pending or
 * finished, and runSuites reads it to refuse a suite that is still running. After each batch the
 * pool is shut down but its tasks are allowed to finish, and the next batch gets a new pool.
 */
package com.torneno.selftest;

import com.torneno.selftest.api.SelfTestResult;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.selftest.api.SelfTestSuiteRunContext;
import com.torneno.selftest.comparison.ComparisonStorageService;
import com.torneno.selftest.response.SelfTestSuiteStats;
import com.torneno.selftest.response.SuiteResultsResponse;
import com.torneno.selftest.response.SuitesKickOffResponse;
import com.torneno.selftest.route.MetadataRoute;
import com.google.common.annotations.VisibleForTesting;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling endpoint request
 * to run/ get test results for self test
 *
 */
public class SelfTestService {
  private static final Logger LOG = LoggerFactory.getLogger(SelfTestService.class);
  // Map the suite name to its future result
  private final ConcurrentHashMap<String, Future<SuiteResultsResponse>> results = new ConcurrentHashMap<>();
  /**
   * Not final: it is replaced with a fresh pool after each shutdown.
   */
  private ExecutorService executorService;
  private final SelfTestSuiteProvider suiteProvider;
  private final SelfTestResultsLogger selfTestResultsLogger;
  private final ComparisonStorageService comparisonStorageService;

  /**
   * Builds its own results logger and comparison storage rooted at the given logs directory.
   */
  public SelfTestService(String internalLogsDir, SelfTestSuiteProvider suiteProvider) {
    this.suiteProvider = suiteProvider;
    selfTestResultsLogger = new SelfTestResultsLogger(new SelfTestExceptionsLogger());
    comparisonStorageService = new ComparisonStorageService(internalLogsDir);
  }

  @VisibleForTesting
  public SelfTestService(
      SelfTestSuiteProvider suiteProvider,
      SelfTestResultsLogger selfTestResultsLogger,
      ComparisonStorageService comparisonStorageService) {
    this.suiteProvider = suiteProvider;
    this.selfTestResultsLogger = selfTestResultsLogger;
    this.comparisonStorageService = comparisonStorageService;
  }

  /**
   * No entry means the suite was never started. An entry that is not done means it is pending. A
   * done entry yields the watcher's response. Because entries are never removed, the get after
   * containsKey always finds the entry.
   */
  public SuiteResultsResponse getSuiteResults(String suite) {
    if (results.containsKey(suite)) {
      Future<SuiteResultsResponse> result = results.get(suite);
      if (result.isDone()) {
        return getSuiteFinishedResponse(result);
      } else {
        return getPendingSuiteResponse(suite);
      }
    } else {
      return getSuiteNotStartedResponse();
    }
  }

  /**
   * Attempt to run the provided suites and store whether the
   * provided suites can or cannot run. Synchronized, so that the running check and the put of one
   * request, and its use and shutdown of the pool, are not interleaved with another's.
   */
  public synchronized SuitesKickOffResponse runSuites(List<MetadataRoute.SuiteInfo> suites) {
    LOG.info("Running suites");
    // build the response whilst attempting
    // to run the specified suites
    SuitesKickOffResponse response = new SuitesKickOffResponse();
    // Assign each test run an uuid
    // and attach it as a piece of metadata to the test results from this run
    String runUuid = UUID.randomUUID().toString();
    // Validate to make sure there are no duplicates or already running tests
    Set<String> suiteNames = new HashSet<>();
    for (MetadataRoute.SuiteInfo suiteInfo : suites) {
      String suiteName = suiteInfo.getName();
      LOG.info("Running suite '{}'", suiteName);
      // Set.add returns false on a repeat: for the names [a, b, a], suites a and b start and the
      // second a produces one error.
      if (!suiteNames.add(suiteName)) {
        String message = String.format("Duplicate suite %s was requested, did you mean to request another?", suiteName);
        LOG.info(message);
        response.addError(message);
        continue;
      }
      // Check if the suite is already running
      if (suiteAlreadyRunning(suiteName)) {
        String message = String.format("%s suite was already running; please wait till the current run finishes before kicking off again.", suiteName);
        LOG.info(message);
        response.addError(message);
        continue;
      }
      // Attempt to create the suite
      Optional<SelfTestSuite> optionalSuite = tryGetSuite(suiteName);
      if (!optionalSuite.isPresent()) {
        String message = String.format("%s suite not found, did you mean to request another?", suiteName);
        LOG.info(message);
        response.addError(message);
        continue;
      }
      SelfTestSuite suite = optionalSuite.get();
      // The timeout is in seconds and is converted to a Duration below.
      int timeout = suiteInfo.getTimeout();
      LOG.info("Scheduling to run suite '{}' with {}s timeout", suiteName, timeout);
      // Run the suite in the background, with a timeout
      SelfTestSuiteRunContext context = new SelfTestSuiteRunContext(
          suiteName,
          runUuid,
          comparisonStorageService,
          selfTestResultsLogger);
      // Only wraps the suite run; it starts later on a dedicated thread inside
      // runTestAsyncWithTimeout.
      FutureTask<SuiteResultsResponse> testRunFuture = new FutureTask<>(() -> {
        LOG.info("Running suite '{}' with {}s timeout", suiteName, timeout);
        return runSuite(suite, context);
      });
      // beforeTests runs synchronously inside this call, so a slow beforeTests delays the suites
      // after it, and an exception from it propagates out of runSuites, leaving the later suites
      // unstarted.
      Future<SuiteResultsResponse> testResult = runTestAsyncWithTimeout(suite, context, testRunFuture, Duration.ofSeconds(timeout));
      LOG.info("Suite '{}' started", suiteName);
      // Stored after submission; this replaces the future of any finished earlier run of the same
      // suite.
      results.put(suiteName, testResult);
      response.addStartedSuite(suiteName);
    }
    // Already-submitted watchers keep running after shutdown; the next call gets a new pool from
    // getExecutorService.
    shutdownExecutorService();
    return response;
  }

  /**
   * Validate if the self test suite of the specified name exists
   */
  private Optional<SelfTestSuite> tryGetSuite(String suiteName) {
    try {
      return Optional.of(suiteProvider.getSuite(suiteName));
    } catch (Exception e) {
      // Any exception from the provider is treated as the suite not existing; it is logged and
      // becomes an empty result.
      LOG.info(MessageFormat.format("Could not find bean for self-test {0}", suiteName), e);
      return Optional.empty();
    }
  }

  /**
   * Uses two threads per suite. A pool thread acts as the watcher, while a dedicated Thread runs
   * the suite, so the watcher can read that thread's stack trace on timeout. The returned future
   * completes only after afterTests has run.
   */
  @VisibleForTesting
  Future<SuiteResultsResponse> runTestAsyncWithTimeout(
      SelfTestSuite suite,
      SelfTestSuiteRunContext context,
      FutureTask<SuiteResultsResponse> testRunFuture,
      Duration timeout) {
    String suiteName = context.getSuiteName();
    runSuiteBeforeTests(suite, context);
    return getExecutorService().submit(() -> {
      Thread thread = new Thread(testRunFuture);
      thread.start();
      LOG.info("Thread started for suite {}", suiteName);
      // This measures only the wait for the tests; beforeTests has already been timed and logged
      // separately.
      long startTime = System.currentTimeMillis();
      LOG.info("Waiting for suite {} to run", suiteName);
      SuiteResultsResponse resultsResponse = waitForSuiteToRun(context, testRunFuture, thread, timeout);
      long endTime = System.currentTimeMillis();
      context.logSuiteResult(resultsResponse, endTime - startTime);
      // Also runs after a timeout or an error, because waitForSuiteToRun turns those exceptions
      // into responses instead of throwing them.
      runSuiteAfterTests(suite, context);
      return resultsResponse;
    });
  }

  private void runSuiteBeforeTests(SelfTestSuite suite, SelfTestSuiteRunContext context) {
    long startTime = System.currentTimeMillis();
    LOG.info("Running suite {} before tests", context.getSuiteName());
    suite.beforeTests();
    long endTime = System.currentTimeMillis();
    context.logSuiteBeforeTests(endTime - startTime);
  }

  private void runSuiteAfterTests(SelfTestSuite suite, SelfTestSuiteRunContext context) {
    long startTime = System.currentTimeMillis();
    LOG.info("Running suite {} after tests", context.getSuiteName());
    suite.afterTests();
    long endTime = System.currentTimeMillis();
    context.logSuiteAfterTests(endTime - startTime);
  }

  @VisibleForTesting
  void shutdownExecutorService() {
    if (executorService != null) {
      // Allows finishing of submitted tasks
      executorService.shutdown();
    }
  }

  /**
   * A pool that has been shut down would reject new submissions, so a new cached pool is created
   * in its place.
   */
  private ExecutorService getExecutorService() {
    // Lazy initialization, or a new executor once the previous one was shut down
    if (executorService == null || executorService.isShutdown()) {
      executorService = Executors.newCachedThreadPool();
    }
    return executorService;
  }

  private SuiteResultsResponse waitForSuiteToRun(
      SelfTestSuiteRunContext context,
      FutureTask<SuiteResultsResponse> testRunFuture,
      Thread thread, Duration timeout) {
    try {
      // The wait is done in milliseconds; for example, a 300-second timeout waits 300000 ms.
      return testRunFuture.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // Restore the interrupted flag
      Thread.currentThread().interrupt();
      return buildErrorResponse(context, e);
    } catch (ExecutionException e) {
      // The ExecutionException wraps what the suite threw; buildErrorResponse logs both it and its
      // cause.
      return buildErrorResponse(context, e);
    } catch (TimeoutException e) {
      // The exception is built before the cancel call, so its stack trace captures where the suite
      // thread was stuck when the time ran out.
      TimeoutException timeoutException = buildTimeoutException(
          context.getSuiteName(),
          thread,
          timeout);
      // Interrupts the suite's thread so its tests stop at their next interruption point
      testRunFuture.cancel(true);
      return buildTimeoutResponse(context, timeoutException);
    }
  }

  /**
   * The seconds come from integer division of the milliseconds, so 1500 ms is reported as 1
   * second.
   */
  private TimeoutException buildTimeoutException(String suiteName, Thread thread, Duration timeout) {
    String message = String.format("Test suite %s timed out after %d seconds",
        suiteName,
        timeout.toMillis() / 1000
    );
    // Create a TimeoutException and set it's stacktrace
    // to the current stacktrace of where a test suite is
    TimeoutException timeoutException = new TimeoutException(message);
    // Takes the suite thread's frames rather than the watcher's own, so the logged trace points
    // into the suite's code.
    timeoutException.setStackTrace(thread.getStackTrace());
    return timeoutException;
  }

  private SuiteResultsResponse buildTimeoutResponse(
      SelfTestSuiteRunContext context,
      TimeoutException e
  ) {
    LOG.error(String.format("%s suite timed out", context.getSuiteName()), e);
    context.logException(e);
    // No explicit message b/c status enum is explicit
    return new SuiteResultsResponse(SuiteResultsResponse.ResponseStatus.SUITE_TIMEOUT);
  }

  private SuiteResultsResponse buildErrorResponse(SelfTestSuiteRunContext context, Exception e) {
    context.logException(e);
    // The cause is logged separately, giving the suite's own exception its own exception UUID line
    // as well as the wrapper's.
    if (e.getCause() != null) {
      context.logException(e.getCause());
    }
    String errorMessage = String.format("Exception while running suite %s", context.getSuiteName());
    LOG.error(errorMessage, e);
    return new SuiteResultsResponse(SuiteResultsResponse.ResponseStatus.SUITE_ERROR, errorMessage);
  }

  private SuiteResultsResponse getPendingSuiteResponse(String suite) {
    return new SuiteResultsResponse(SuiteResultsResponse.ResponseStatus.SUITE_PENDING,
        String.format("%s suite results pending", suite));
  }

  private SuiteResultsResponse getSuiteNotStartedResponse() {
    return new SuiteResultsResponse(SuiteResultsResponse.ResponseStatus.SUITE_MISSING,
        "Test was not started or does not exist");
  }

  /**
   * Called only once isDone is true, so get returns without blocking. An exception thrown by the
   * watcher itself, for example from afterTests, ends up here.
   */
  private SuiteResultsResponse getSuiteFinishedResponse(Future<SuiteResultsResponse> future) {
    try {
      return future.get();
    } catch (Exception e) {
      LOG.error("Exception in getting Future Result", e);
      return new SuiteResultsResponse(SuiteResultsResponse.ResponseStatus.SUITE_ERROR,
          "Exception in getting Future Result");
    }
  }

  /**
   * Runs on the suite's dedicated thread; if runTests throws, the error reaches waitForSuiteToRun
   * as an ExecutionException. Stats are logged before the response is built.
   */
  @VisibleForTesting
  protected SuiteResultsResponse runSuite(
      SelfTestSuite suite,
      SelfTestSuiteRunContext context) {
    Collection<SelfTestResult> testResults = suite.runTests(context);
    SelfTestSuiteStats selfTestSuiteStats = new SelfTestSuiteStats(testResults);
    // log the suite summary stats
    context.logSuiteStats(selfTestSuiteStats);
    return new SuiteResultsResponse(testResults);
  }

  /**
   * A suite counts as running only while its latest future is not done, so finished, timed-out or
   * errored suites can be started again.
   */
  private boolean suiteAlreadyRunning(String suiteName) {
    return results.containsKey(suiteName)
        && !results.get(suiteName).isDone();
  }
}
