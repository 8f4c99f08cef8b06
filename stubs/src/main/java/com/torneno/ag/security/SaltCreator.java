// Stand-in for the host platform: a random salt for each new user.
package com.torneno.ag.security;

import java.security.SecureRandom;
import java.util.Base64;

public class SaltCreator {
  private final SecureRandom random = new SecureRandom();

  public String getSaltForNewUser() {
    byte[] salt = new byte[16];
    random.nextBytes(salt);
    return Base64.getEncoder().encodeToString(salt);
  }
}
