/*
 * Defines the header row for the self-test exceptions CSV log: a timestamp, an exception UUID and
 * a stack trace, in that order. The header text comes from the enum, and the layout hands that
 * list to CsvLayout together with a numeric timestamp format.
 */
package com.torneno.selftest.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.ImmutableList;

/**
 * Specification for a csv layout for use with a self-test exceptions log
 */
public class SelfTestExceptionsCsvLayout extends CsvLayout {
    /**
     * Each constant carries the header text for one column.
     */
    public enum StepExceptionLogColumn {

        TIMESTAMP("Timestamp"),
        EXCEPTION_UUID("Exception UUID"),
        STACK_TRACE("Stack Trace");

        private final String columnHeader;

        StepExceptionLogColumn(String columnHeader) {
            this.columnHeader = columnHeader;
        }

        public String getColumnHeader() {
            return columnHeader;
        }
    }

    /**
     * The order of additions sets the column order; a new enum constant adds no column until it is
     * added here too.
     */
    private static final ImmutableList<String> CSV_HEADERS = ImmutableList.<String>builder()
        .add(StepExceptionLogColumn.TIMESTAMP.getColumnHeader())
        .add(StepExceptionLogColumn.EXCEPTION_UUID.getColumnHeader())
        .add(StepExceptionLogColumn.STACK_TRACE.getColumnHeader())
        .build();

    /**
     * Headers and timestamp format are fixed, so every instance describes the same layout.
     */
    public SelfTestExceptionsCsvLayout() {
        super(CSV_HEADERS, CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }
}
