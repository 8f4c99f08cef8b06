// Stand-in for the host platform's content object: one version of a rule.
package com.torneno.suiteapi.content;

public class Content {
  private Long id;
  private Long parentId;
  private String uuid;
  private String name;
  private String description;
  private int subtype;

  public Long getId() {
    return id;
  }

  Long getParentId() {
    return parentId;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  int getSubtype() {
    return subtype;
  }

  Content copy() {
    Content copy = new Content();
    copy.id = id;
    copy.parentId = parentId;
    copy.uuid = uuid;
    copy.name = name;
    copy.description = description;
    copy.subtype = subtype;
    return copy;
  }
}
