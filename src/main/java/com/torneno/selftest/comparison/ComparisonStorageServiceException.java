package com.torneno.selftest.comparison;

/**
 * Thrown when comparison results cannot be stored or read.
 */
public class ComparisonStorageServiceException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown from the tracing lambdas without being declared.
     */
    public ComparisonStorageServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ComparisonStorageServiceException(String message) {
        super(message);
    }

}
