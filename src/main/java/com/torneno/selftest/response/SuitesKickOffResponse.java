package com.torneno.selftest.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a response object for kicking off self-test suites.  Potential messages from the step include:
 * - the names of the suites that have started
 * - a message about any suite that fails to start
 */
public final class SuitesKickOffResponse {

    /**
     * The getters return these live lists, so callers see later additions and can modify them.
     */
    private final List<String> suitesStarted = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public void addStartedSuite(final String suiteName) {
        suitesStarted.add(suiteName);
    }

    public void addError(final String errorMessage) {
        errors.add(errorMessage);
    }

    public List<String> getSuitesStarted() {
        return suitesStarted;
    }

    public List<String> getErrors() {
        return errors;
    }
}
