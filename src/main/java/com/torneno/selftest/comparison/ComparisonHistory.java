package com.torneno.selftest.comparison;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored results of one test, oldest first.
 */
public class ComparisonHistory<T> {

    private final List<T> results;

    public ComparisonHistory(List<T> results) {
        this.results = results;
    }

    /**
     * Null when no result was stored yet.
     */
    public T getLastResult() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /**
     * A new history holding these results and then the given one; this history is left as it is.
     */
    public ComparisonHistory<T> updateComparisonHistory(T result) {
        List<T> updatedResults = new ArrayList<>(results);
        updatedResults.add(result);
        return new ComparisonHistory<>(updatedResults);
    }

    public List<T> getResults() {
        return results;
    }
}
