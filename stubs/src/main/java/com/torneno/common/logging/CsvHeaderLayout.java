// Stand-in for the host platform's CSV log layout: the header line, written once when the log file is opened.
package com.torneno.common.logging;

import java.util.List;

import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {
  public enum TimestampFormat {
    NUMERIC_TIMESTAMP
  }

  protected final List<String> headers;

  protected CsvHeaderLayout(List<String> headers) {
    this.headers = headers;
  }

  @Override
  public String getHeader() {
    return CsvLayout.toRow(headers);
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }
}
