// Stand-in for the host platform's password settings: a salted SHA-256 hasher.
package com.torneno.ag.security;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public class PasswordConfig {

  public PasswordHasher createCurrentPasswordHasher() {
    return new PasswordHasher();
  }

  public static class PasswordHasher {
    /** Gives "salt$hash". */
    public String hash(char[] password, String salt) {
      return salt + "$" + Hashing.sha256().hashString(salt + new String(password), StandardCharsets.UTF_8);
    }

    public boolean matches(char[] password, String storedHash) {
      return storedHash != null && storedHash.equals(hash(password, storedHash.substring(0, storedHash.indexOf('$'))));
    }
  }
}
