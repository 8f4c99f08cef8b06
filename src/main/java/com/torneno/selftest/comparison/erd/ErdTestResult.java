/*
 * Pairs a test key with its result string: the status text on a pass, the failure message on a
 * fail, or a cause name when the run threw or timed out.
 */
package com.torneno.selftest.comparison.erd;

public class ErdTestResult {
    private final String identifier;
    private final String result;

    public ErdTestResult(String identifier, String result) {
        this.identifier = identifier;
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getIdentifier() {
        return identifier;
    }
}
