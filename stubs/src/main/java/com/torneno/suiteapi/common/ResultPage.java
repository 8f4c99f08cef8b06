// Stand-in for the host platform: one page of results, an array.
package com.torneno.suiteapi.common;

public class ResultPage {
  private final Object results;

  public ResultPage(Object results) {
    this.results = results;
  }

  public Object getResults() {
    return results;
  }
}
