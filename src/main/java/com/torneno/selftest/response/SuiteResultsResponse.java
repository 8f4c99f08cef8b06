package com.torneno.selftest.response;

import com.torneno.selftest.api.SelfTestResult;
import com.torneno.selftest.api.SelfTestStatus;

import java.util.Collection;

public final class SuiteResultsResponse {

    public static enum ResponseStatus {
        SUITE_SUCCESS, // No self-test result has a failing or error status
        SUITE_FAILURE, // Any self-test result has a failing status
        SUITE_ERROR, // Any self-test result has an error status (but SUITE_FAILURE takes precedence)
        SUITE_TIMEOUT, // The uuid search code timed out before it found results
        SUITE_MISSING, // The suite uuid does not exist
        SUITE_PENDING // Hasn't started or currently running
    }

    private final ResponseStatus status;
    private final String message;
    private final Collection<SelfTestResult> results;

    // Create this constructor for non-success statuses
    public SuiteResultsResponse(final ResponseStatus status) {
        this.status = status;
        this.message = "";
        this.results = null;
    }

    // Create this constructor for non-success statuses
    public SuiteResultsResponse(final ResponseStatus status, final String message) {
        this.status = status;
        this.message = message;
        this.results = null;
    }

    // Create this constructor when the run produced results; the status is derived from them
    public SuiteResultsResponse(final Collection<SelfTestResult> results) {
        this.status = getSuiteStatus(results);
        this.results = results;
        this.message = "";
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Collection<SelfTestResult> getResults() {
        return results;
    }

    /**
     * FAIL wins over ERROR. Other statuses such as PENDING_COMPARISON or SKIP do not change the
     * outcome, and an empty collection gives SUITE_SUCCESS.
     */
    private static ResponseStatus getSuiteStatus(Collection<SelfTestResult> results) {
        final boolean didAnyTestsFail = results.stream().anyMatch(result -> result.getStatus() == SelfTestStatus.FAIL);
        final boolean didAnyTestsError = results.stream().anyMatch(result -> result.getStatus() == SelfTestStatus.ERROR);

        if (didAnyTestsFail) {
            return ResponseStatus.SUITE_FAILURE;
        } else if (didAnyTestsError) {
            return ResponseStatus.SUITE_ERROR;
        } else {
            return ResponseStatus.SUITE_SUCCESS;
        }
    }

}
