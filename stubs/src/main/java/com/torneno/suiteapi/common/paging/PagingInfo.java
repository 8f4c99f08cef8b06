// Stand-in for the host platform: where a page starts and how long it is; -1 is every item.
package com.torneno.suiteapi.common.paging;

public class PagingInfo {
  private final int startIndex;
  private final int batchSize;

  public PagingInfo(int startIndex, int batchSize) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
  }

  /** The start index counts from 1. */
  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }
}
