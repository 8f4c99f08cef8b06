// Stand-in for the host platform's dictionary: typed values by key.
package com.torneno.core.data;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Map;

public class Dictionary {
  private final Map<String, TypedValue> values;

  public Dictionary(Map<String, TypedValue> values) {
    this.values = values;
  }

  public TypedValue get(String key) {
    return values.get(key);
  }
}
