// Stand-in for the host platform: what every datatype has.
package com.torneno.suiteapi.type;

public abstract class DatatypeProperties {
  protected Long id;

  public Long getId() {
    return id;
  }
}
