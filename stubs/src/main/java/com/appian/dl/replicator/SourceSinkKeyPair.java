// Stand-in for the host platform: a replication's source and sink.
package com.appian.dl.replicator;

public class SourceSinkKeyPair {
  private final String sourceKey;
  private final String sinkKey;

  public SourceSinkKeyPair(String sourceKey, String sinkKey) {
    this.sourceKey = sourceKey;
    this.sinkKey = sinkKey;
  }

  public String getSinkKey() {
    return sinkKey;
  }

  @Override
  public String toString() {
    return sourceKey + "->" + sinkKey;
  }
}
