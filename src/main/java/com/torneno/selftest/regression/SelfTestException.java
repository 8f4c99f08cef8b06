/*
 * Checked exception that carries a SelfTestStatus, with or without a wrapped cause, so a catcher
 * can report that status.
 */
package com.torneno.selftest.regression;

import com.torneno.selftest.api.SelfTestStatus;

public class SelfTestException extends Exception {
    private final SelfTestStatus status;

    public SelfTestException(final SelfTestStatus status, final Exception cause) {
        super(cause);

        this.status = status;
    }

    public SelfTestException(final SelfTestStatus status) {
        this.status = status;
    }

    public SelfTestStatus getStatus() {
        return this.status;
    }
}
