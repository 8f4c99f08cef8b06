package com.torneno.selftest;

import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.StringJoiner;

import org.apache.log4j.Logger;

/**
 * Logs exception stacktraces.
 * Abbreviates the stacktrace, combines and formats it onto a single line.
 * Strips out details such as the exception message (there's just the exception type)
 * and method names.
 */
public class SelfTestExceptionsLogger {
  private static final Logger LOG = Logger.getLogger(SelfTestExceptionsLogger.class);
  // Maximum length of a logged stacktrace line
  private static final int AMP_CHARACTER_LIMIT = 5000;
  private static final String LINE_DELIMITER = " / ";
  private static final String EMPTY_PREFIX = "";
  private static final String CAUSED_BY_PREFIX = "caused by: ";

  /**
   * Writes one entry keyed by the uuid, so a results row carrying the same uuid can be matched to
   * this stack trace.
   */
  public void logException(String exceptionUuid, Throwable e) {
    String abbreviatedStackTrace = getAbbreviatedStackTrace(e);
    logStackTrace(exceptionUuid, abbreviatedStackTrace);
  }

  // Left package private for unit testing
  @VisibleForTesting
  void logStackTrace(String exceptionUuid, String stackTrace) {
    // Frames are already joined with the delimiter; any newline left in the text also becomes the
    // delimiter, so the entry stays on one line.
    String reformedStackTrace = stackTrace.replace("\n", LINE_DELIMITER);
    // Truncation may cut mid-frame, and causes are dropped first because they come last.
    if (reformedStackTrace.length() > AMP_CHARACTER_LIMIT) {
      reformedStackTrace = reformedStackTrace.substring(0, AMP_CHARACTER_LIMIT);
    }
    LOG.info(Arrays.asList(
        exceptionUuid,
        reformedStackTrace));
  }

  /**
   * Create a stacktrace that is a single line.
   * Abbreviates the stacktrace by stripping out exception
   * messages and method names, keeping the exception types,
   * the class names and line numbers, and the chain of causes.
   * <p>
   * Sample output:
   * <p>
   * java.lang.RuntimeException / com.example.SomeClass (Line 48) / com.example.OtherClass (Line 51) /
   * caused by: java.lang.IllegalStateException / com.example.SomeClass (Line 64)
   */
  private String getAbbreviatedStackTrace(Throwable e) {
    StringJoiner stringJoiner = new StringJoiner(LINE_DELIMITER);
    addExceptionToStacktrace(EMPTY_PREFIX, e, stringJoiner);
    Throwable currException = e;
    // Stops at a null cause or at a throwable that reports itself as its own cause.
    while (currException.getCause() != null && currException.getCause() != currException) {
      currException = currException.getCause();
      addExceptionToStacktrace(CAUSED_BY_PREFIX, currException, stringJoiner);
    }
    return stringJoiner.toString();
  }

  private void addExceptionToStacktrace(String prefix, Throwable e, StringJoiner stringJoiner) {
    // Only the class name is kept; the exception message is never logged.
    stringJoiner.add(prefix + e.getClass().getName());
    for (StackTraceElement stackTraceElement : e.getStackTrace()) {
      String fullyQualifiedClassName = stackTraceElement.getClassName();
      int lineNumber = stackTraceElement.getLineNumber();
      // getLineNumber is negative when the line is unknown, and it is printed as is.
      stringJoiner.add(fullyQualifiedClassName + " (Line " + lineNumber + ")");
    }
  }
}
