// Stand-in for the host platform's user service: one in-memory user store, seeded from host data at first use.
package com.torneno.suiteapi.personalization;

import com.torneno.host.HostData;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserService {
  private static Map<String, User> users;

  static synchronized Map<String, User> users() {
    if (users == null) {
      users = new ConcurrentHashMap<>();
      HostData.list("users", User[].class).forEach(user -> users.put(user.getUsername(), user));
    }
    return users;
  }

  /** The user of this name when it exists and is active, else null. */
  public static User findActiveUser(String username) {
    User user = username == null ? null : users().get(username);
    return user != null && user.isActive() ? user : null;
  }

  public void createUser(User user) {
    if (users().putIfAbsent(user.getUsername(), user) != null) {
      throw new IllegalArgumentException("User " + user.getUsername() + " already exists");
    }
  }

  public void deactivateUser(String username) throws PrivilegeException {
    if (!SpringSecurityContextHelper.isCurrentUserAdmin()) {
      throw new PrivilegeException("Only an administrator may deactivate users");
    }
    User user = users().get(username);
    if (user != null) {
      user.deactivate();
    }
  }
}
