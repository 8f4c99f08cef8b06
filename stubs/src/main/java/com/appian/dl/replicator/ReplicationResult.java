// Stand-in for the host platform: what one replication did, by source and sink.
package com.appian.dl.replicator;

import com.appian.dl.replicator.stats.ReplicationStats;

import java.util.Map;

public class ReplicationResult {
  private final Map<SourceSinkKeyPair, ReplicationStats> stats;
  private final long totalTimeMs;

  public ReplicationResult(Map<SourceSinkKeyPair, ReplicationStats> stats, long totalTimeMs) {
    this.stats = stats;
    this.totalTimeMs = totalTimeMs;
  }

  public Map<SourceSinkKeyPair, ReplicationStats> getStats() {
    return stats;
  }

  public long getTotalTimeMs() {
    return totalTimeMs;
  }
}
