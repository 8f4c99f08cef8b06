// Stand-in for the host platform's user account.
package com.torneno.suiteapi.personalization;

public class User {
  private String username;
  private String userPassword;
  private String firstName;
  private String lastName;
  private long userTypeId = UserProfile.USER_TYPE_BASIC;
  private boolean deactivated;

  public User(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }

  /** The password's hash, as PasswordConfig's hasher made it. */
  public String getUserPassword() {
    return userPassword;
  }

  public void setUserPassword(String userPassword) {
    this.userPassword = userPassword;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public long getUserTypeId() {
    return userTypeId;
  }

  void setUserTypeId(long userTypeId) {
    this.userTypeId = userTypeId;
  }

  void deactivate() {
    deactivated = true;
  }

  public boolean isActive() {
    return !deactivated;
  }
}
