// Stand-in for the host platform's string helpers.
package com.torneno.core.expr.portable.string;

public final class Strings {
  private Strings() {
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
