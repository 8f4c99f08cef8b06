// Stand-in for the host platform's design guidance store: the design objects copied into it, by id.
package com.torneno.designguidance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DesignGuidanceSink {
  public static final String SINK_KEY = "designer-objects-guidance";

  private final Map<String, String> objects = new ConcurrentHashMap<>();

  /** The objects held, name by id. */
  public Map<String, String> getObjects() {
    return objects;
  }

  public void deleteAll() {
    objects.clear();
  }
}
