// Stand-in for the host platform's query filter: a property compared with a value.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Map;
import java.util.Objects;

public class Filter<T> implements Criteria {
  private final String field;
  private final boolean equal;
  private final TypedValue value;

  Filter(String field, boolean equal, TypedValue value) {
    this.field = field;
    this.equal = equal;
    this.value = value;
  }

  @Override
  public boolean matches(Map<String, Object> properties) {
    return Objects.equals(properties.get(field), value.getRuntimeValue()) == equal;
  }
}
