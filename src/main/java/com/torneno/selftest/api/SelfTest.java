/*
 * Runs a status-only test inside a debug trace span and wraps its outcome in a SelfTestResult. Any
 * exception from runSelfTest is logged to the logger, the context and the trace, and is reported
 * as ERROR rather than thrown.
 */
package com.torneno.selftest.api;

import com.torneno.tracing.TracingHelper;
import com.torneno.tracing.allow.AllowedStringTags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A test that neither stores results nor compares them with previous runs;
 * it only reports a status.
 */
public abstract class SelfTest extends SelfTestType {
  public static final Logger LOG = LoggerFactory.getLogger(SelfTest.class);

  public SelfTest(String uniqueTestIdentifier, String jiraTestCase) {
    super(uniqueTestIdentifier, jiraTestCase);
  }

  public abstract SelfTestStatus runSelfTest(SelfTestRunContext context);

  @Override
  SelfTestResult runSelfTestWithInstrumentation(SelfTestRunContext context) {
    return TracingHelper.traceDebug("self-test-run-with-instrumentation", () -> {
      TracingHelper.setTagDebug("type", TestType.SelfTest);
      TracingHelper.setTagDebug(AllowedStringTags.uniqueTestIdentifier, uniqueTestIdentifier);
      SelfTestStatus status;
      long start = System.currentTimeMillis();
      try {
        status = runSelfTest(context);
      } catch (Exception e) {
        LOG.error("An exception occurred while running test {}", uniqueTestIdentifier, e);
        context.logException(e);
        status = SelfTestStatus.ERROR;
        TracingHelper.addLogDebug(e);
        TracingHelper.markAsErrorDebug();
      }
      // end is read after the try/catch, so the duration covers a failing run up to its exception
      // as well as a passing run.
      long end = System.currentTimeMillis();
      return new SelfTestResult(uniqueTestIdentifier, status, end - start, jiraTestCase);
    });
  }

}
