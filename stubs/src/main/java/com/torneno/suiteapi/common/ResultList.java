// Stand-in for the host platform: a result code for each item of a batch.
package com.torneno.suiteapi.common;

public class ResultList {
  private final Integer[] resultCodes;

  public ResultList(Integer[] resultCodes) {
    this.resultCodes = resultCodes;
  }

  public Integer[] getResultCodes() {
    return resultCodes;
  }
}
