// Stand-in for the host platform's content constants.
package com.torneno.suiteapi.content;

public final class ContentConstants {
  public static final int TYPE_RULE = 32;
  public static final Integer COLUMN_ID = 0;
  public static final Integer VERSION_CURRENT = -1;

  private ContentConstants() {
  }
}
