// Stand-in for the host platform's shared constants.
package com.torneno.suiteapi.common;

public final class Constants {
  public static final Integer SORT_ORDER_ASCENDING = 0;

  private Constants() {
  }
}
