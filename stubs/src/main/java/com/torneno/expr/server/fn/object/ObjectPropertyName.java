// Stand-in for the host platform's object property names, each with its dictionary key.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
  UUID,
  ID,
  NAME;

  public String getKey() {
    return name().toLowerCase();
  }
}
