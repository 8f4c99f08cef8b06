// Stand-in for the host platform: a datatype's field, shown by its name.
package com.torneno.suiteapi.type;

public class NamedTypedValue {
  private final String name;

  public NamedTypedValue(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
