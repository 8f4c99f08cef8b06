// Stand-in for the host platform's kinds of exported object.
package com.torneno.ix;

public enum Type {
  DATATYPE
}
