// Stand-in for the host platform's replicator: copies the design objects of host data into the design guidance store.
package com.torneno.ix.analysis;

import com.appian.dl.replicator.ReplicationResult;
import com.appian.dl.replicator.SourceSinkKeyPair;
import com.appian.dl.replicator.stats.ReplicationBulkLoadStats;
import com.appian.dl.replicator.stats.ReplicationStats;
import com.google.gson.JsonElement;
import com.torneno.designguidance.DesignGuidanceSink;
import com.torneno.host.HostData;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class IaReplicator {
  static final String SOURCE_KEY = "design-objects";

  private final DesignGuidanceSink sink;

  public IaReplicator(DesignGuidanceSink sink) {
    this.sink = sink;
  }

  /** A load into an empty store is a bulk load, which counts what it loaded. */
  public ReplicationResult replicate() {
    long start = System.currentTimeMillis();
    Map<String, String> objects = sink.getObjects();
    boolean bulkLoad = objects.isEmpty();
    int loaded = 0;
    for (JsonElement object : HostData.read().getAsJsonArray("designObjects")) {
      String id = object.getAsJsonObject().get("id").getAsString();
      objects.put(id, object.getAsJsonObject().get("name").getAsString());
      loaded++;
    }
    Optional<ReplicationBulkLoadStats> bulkLoadStats =
        bulkLoad ? Optional.of(new ReplicationBulkLoadStats(loaded)) : Optional.empty();
    return new ReplicationResult(
        Collections.singletonMap(new SourceSinkKeyPair(SOURCE_KEY, DesignGuidanceSink.SINK_KEY), new ReplicationStats(bulkLoadStats)),
        System.currentTimeMillis() - start);
  }
}
