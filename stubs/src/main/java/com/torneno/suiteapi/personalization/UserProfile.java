// Stand-in for the host platform's user profile: the user's type.
package com.torneno.suiteapi.personalization;

public class UserProfile {
  public static final long USER_TYPE_BASIC = 1L;
  public static final long USER_TYPE_SYS_ADMIN = 2L;

  private final String username;
  private long userTypeId;
  private String userTypeName;

  UserProfile(String username, long userTypeId) {
    this.username = username;
    this.userTypeId = userTypeId;
  }

  String getUsername() {
    return username;
  }

  long getUserTypeId() {
    return userTypeId;
  }

  public void setUserTypeId(long userTypeId) {
    this.userTypeId = userTypeId;
  }

  public void setUserTypeName(String userTypeName) {
    this.userTypeName = userTypeName;
  }
}
