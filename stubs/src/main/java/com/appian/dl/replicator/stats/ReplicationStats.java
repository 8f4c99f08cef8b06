// Stand-in for the host platform: the statistics of one source and sink.
package com.appian.dl.replicator.stats;

import java.util.Optional;

public class ReplicationStats {
  private final Optional<ReplicationBulkLoadStats> bulkLoadStats;

  public ReplicationStats(Optional<ReplicationBulkLoadStats> bulkLoadStats) {
    this.bulkLoadStats = bulkLoadStats;
  }

  /** Present for a bulk load. */
  public Optional<ReplicationBulkLoadStats> getBulkLoadStats() {
    return bulkLoadStats;
  }
}
