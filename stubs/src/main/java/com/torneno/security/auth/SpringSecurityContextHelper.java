// Stand-in for the host platform's security context: the current user, kept per thread.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserService;

import java.util.concurrent.Callable;

public final class SpringSecurityContextHelper {
  private static final String ADMINISTRATOR = "Administrator";
  private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

  private SpringSecurityContextHelper() {
  }

  public static void runAsAdmin(Runnable runnable) {
    runAs(ADMINISTRATOR, () -> {
      runnable.run();
      return null;
    });
  }

  public static <T> T runAsAdmin(Callable<T> callable) {
    return runAs(ADMINISTRATOR, callable);
  }

  public static <T> T runAsAdminWithException(Callable<T> callable) throws Exception {
    String previousUser = CURRENT_USER.get();
    CURRENT_USER.set(ADMINISTRATOR);
    try {
      return callable.call();
    } finally {
      CURRENT_USER.set(previousUser);
    }
  }

  public static <T> T runAs(String username, Callable<T> callable) {
    String previousUser = CURRENT_USER.get();
    CURRENT_USER.set(username);
    try {
      return callable.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      CURRENT_USER.set(previousUser);
    }
  }

  public static boolean isCurrentUserAdmin() {
    return ADMINISTRATOR.equals(CURRENT_USER.get());
  }

  /** True for an active user of the user store. */
  public static boolean isCurrentUserTempoUser() {
    return UserService.findActiveUser(CURRENT_USER.get()) != null;
  }
}
