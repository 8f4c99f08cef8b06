// Stand-in for the host platform's typed value: a type id and a value.
package com.torneno.suiteapi.type;

public class TypedValue {
  private final Long typeId;
  private final Object value;

  public TypedValue(Long typeId, Object value) {
    this.typeId = typeId;
    this.value = value;
  }

  @SuppressWarnings("unchecked")
  public <T> T getRuntimeValue() {
    return (T) value;
  }
}
