// Stand-in for the host platform's content filter: a type mask and a subtype.
package com.torneno.suiteapi.content;

public class ContentFilter {
  private final int typeMask;
  private Integer subtype;

  public ContentFilter(int typeMask) {
    this.typeMask = typeMask;
  }

  public void setSubtype(Integer subtype) {
    this.subtype = subtype;
  }

  boolean matches(Content content) {
    return (typeMask & ContentConstants.TYPE_RULE) != 0 && (subtype == null || subtype == content.getSubtype());
  }
}
