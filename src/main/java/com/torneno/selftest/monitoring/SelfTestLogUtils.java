package com.torneno.selftest.monitoring;

import java.util.regex.Pattern;

/**
 * Utility methods for sanitizing log data.
 */
public final class SelfTestLogUtils {

    private SelfTestLogUtils() {
    }

    private final static Pattern NEWLINE_PATTERN = Pattern.compile("[\r\n]");

    /**
     * Sanitize user-supplied data to prevent malicious actors from injecting data into our logs
     */
    public static String sanitizeUserInput(final String userInput) {
        // Removes every CR and LF, so one value cannot start a new log line. A null input throws.
        return NEWLINE_PATTERN.matcher(userInput).replaceAll("");
    }
}
