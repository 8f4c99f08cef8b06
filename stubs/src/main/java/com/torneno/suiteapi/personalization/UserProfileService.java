// Stand-in for the host platform's user profile service, over UserService's store.
package com.torneno.suiteapi.personalization;

public class UserProfileService {

  public UserProfile getUser(String username) {
    return new UserProfile(username, find(username).getUserTypeId());
  }

  public void updateUser(UserProfile userProfile) {
    find(userProfile.getUsername()).setUserTypeId(userProfile.getUserTypeId());
  }

  private static User find(String username) {
    User user = UserService.users().get(username);
    if (user == null) {
      throw new IllegalArgumentException("No user " + username);
    }
    return user;
  }
}
