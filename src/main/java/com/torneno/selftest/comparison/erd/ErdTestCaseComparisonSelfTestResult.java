/*
 * An immutable outcome of an ERD comparison self test: a status plus either a map of results or a
 * failure cause. The public constructors fill one of the two and leave the other null, so a reader
 * should check the status before trusting either one. Jackson rebuilds instances through the
 * nested builder, and the builder can set all three fields at once.
 */
package com.torneno.selftest.comparison.erd;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

/**
 * Jackson calls the builder rather than a constructor, so JSON properties status, cause and
 * results map onto the builder methods of the same names.
 */
@JsonDeserialize(builder = ErdTestCaseComparisonSelfTestResult.ErdTestCaseComparisionSelfTestResultBuilder.class)
public final class ErdTestCaseComparisonSelfTestResult {
    public enum Status {
        COMPLETE,
        ERROR,
        INTERRUPTED
    }


    private final Status status;
    private final ErdTestExceptionType cause;
    private final Map<String, String> results;

    /**
     * Used for a run that produced results; the cause stays null.
     */
    public ErdTestCaseComparisonSelfTestResult(Status status, Map<String, String> results) {
        this(status, null, results);
    }

    /**
     * Used for a failed or interrupted run; the results map stays null.
     */
    public ErdTestCaseComparisonSelfTestResult(Status status, ErdTestExceptionType cause) {
        this(status, cause, null);
    }

    private ErdTestCaseComparisonSelfTestResult(Status status, ErdTestExceptionType cause, Map<String, String> results) {
        this.status = status;
        this.cause = cause;
        this.results = results;
    }

    public Status getStatus() {
        return status;
    }

    public ErdTestExceptionType getCause() {
        return cause;
    }

    public Map<String, String> getResults() {
        return results;
    }

    public static ErdTestCaseComparisionSelfTestResultBuilder builder() {
        return new ErdTestCaseComparisionSelfTestResultBuilder();
    }

    /**
     * An empty prefix makes Jackson look for methods named exactly after each property, such as
     * status(...), instead of withStatus(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    static final class ErdTestCaseComparisionSelfTestResultBuilder {
        private Status status;
        private ErdTestExceptionType cause;
        private Map<String, String> results;

        private ErdTestCaseComparisionSelfTestResultBuilder() {
        }

        public ErdTestCaseComparisionSelfTestResultBuilder status(Status status) {
            this.status = status;
            return this;
        }

        public ErdTestCaseComparisionSelfTestResultBuilder cause(ErdTestExceptionType cause) {
            this.cause = cause;
            return this;
        }

        public ErdTestCaseComparisionSelfTestResultBuilder results(Map<String, String> results) {
            this.results = results;
            return this;
        }

        /**
         * Fields never set on the builder come through as null; no field is checked here.
         */
        public ErdTestCaseComparisonSelfTestResult build() {
            return new ErdTestCaseComparisonSelfTestResult(status, cause, results);
        }
    }
}
