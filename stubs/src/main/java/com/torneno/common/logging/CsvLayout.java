// Stand-in for the host platform's CSV log layout: each logged List is one row, the epoch timestamp in ms first.
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {

  public CsvLayout(List<String> headers, TimestampFormat timestampFormat) {
    super(headers);
  }

  @Override
  public String format(LoggingEvent event) {
    List<Object> row = new ArrayList<>();
    row.add(event.getTimeStamp());
    Object message = event.getMessage();
    if (message instanceof List) {
      row.addAll((List<?>) message);
    } else {
      row.add(message);
    }
    return toRow(row);
  }

  static String toRow(List<?> values) {
    return values.stream().map(CsvLayout::quote).collect(Collectors.joining(",")) + LINE_SEP;
  }

  private static String quote(Object value) {
    String text = value == null ? "" : value.toString();
    if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
      return "\"" + text.replace("\"", "\"\"") + "\"";
    }
    return text;
  }
}
