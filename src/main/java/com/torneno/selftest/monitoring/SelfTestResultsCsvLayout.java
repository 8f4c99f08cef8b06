/*
 * Defines the ten-column header row for the self-test results CSV log. The header text comes from
 * the enum constants, and CSV_HEADERS lists them in column order. The constructor passes that list
 * to CsvLayout together with a numeric timestamp format, so each instance describes the same
 * layout.
 */
package com.torneno.selftest.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.ImmutableList;

/**
 * Specification for a csv layout for use with a self-test results log
 */
public class SelfTestResultsCsvLayout extends CsvLayout {
    /**
     * Each constant holds the header text for one results column; the Exception UUID column shares
     * its header text with the exceptions log.
     */
    public enum StepTestLogColumn {

        TIMESTAMP("Timestamp"),
        TEST_SUITE_NAME("Test Suite Name"),
        UNIQUE_TEST_IDENTIFIER("Unique Test Identifier"),
        STATUS("Status"),
        DURATION_MS("Duration (MS)"),
        DATA_KEY("Data Key"),
        DATA_VALUE("Data Value"),
        RUN_UUID("Run UUID"),
        JIRA_TEST_CASE("Jira Test Case"),
        EXCEPTION_UUID("Exception UUID");

        private final String columnHeader;

        StepTestLogColumn(String columnHeader) {
            this.columnHeader = columnHeader;
        }

        public String getColumnHeader() {
            return columnHeader;
        }
    }

    /**
     * The column order comes from this builder, not from the enum's declaration order; adding an
     * enum constant without adding it here leaves it out of the header row.
     */
    private static final ImmutableList<String> CSV_HEADERS = ImmutableList.<String>builder()
        .add(StepTestLogColumn.TIMESTAMP.getColumnHeader())
        .add(StepTestLogColumn.TEST_SUITE_NAME.getColumnHeader())
        .add(StepTestLogColumn.UNIQUE_TEST_IDENTIFIER.getColumnHeader())
        .add(StepTestLogColumn.STATUS.getColumnHeader())
        .add(StepTestLogColumn.DURATION_MS.getColumnHeader())
        .add(StepTestLogColumn.DATA_KEY.getColumnHeader())
        .add(StepTestLogColumn.DATA_VALUE.getColumnHeader())
        .add(StepTestLogColumn.RUN_UUID.getColumnHeader())
        .add(StepTestLogColumn.JIRA_TEST_CASE.getColumnHeader())
        .add(StepTestLogColumn.EXCEPTION_UUID.getColumnHeader())
        .build();

    public SelfTestResultsCsvLayout() {
        super(CSV_HEADERS, CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }
}
