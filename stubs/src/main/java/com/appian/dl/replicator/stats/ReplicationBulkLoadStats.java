// Stand-in for the host platform: how many objects a bulk load loaded.
package com.appian.dl.replicator.stats;

public class ReplicationBulkLoadStats {
  private final int numLoaded;

  public ReplicationBulkLoadStats(int numLoaded) {
    this.numLoaded = numLoaded;
  }

  public int getNumLoaded() {
    return numLoaded;
  }
}
