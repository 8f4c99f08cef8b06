// Stand-in for the host platform: the ids of objects, by kind.
package com.torneno.ix;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalIdMap {
  private final Map<Type, Set<Long>> ids = new EnumMap<>(Type.class);

  public Set<Long> get(Type type) {
    return ids.computeIfAbsent(type, t -> new HashSet<>());
  }

  public void addAll(LocalIdMap other) {
    other.ids.forEach((type, typeIds) -> get(type).addAll(typeIds));
  }
}
