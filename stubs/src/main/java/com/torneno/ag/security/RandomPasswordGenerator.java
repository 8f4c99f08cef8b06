// Stand-in for the host platform: a random password of the configured length.
package com.torneno.ag.security;

import com.torneno.suite.cfg.AdminSecurityConfiguration;

import java.security.SecureRandom;

public class RandomPasswordGenerator {
  private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#%+-";
  private final AdminSecurityConfiguration configuration;

  public RandomPasswordGenerator(AdminSecurityConfiguration configuration) {
    this.configuration = configuration;
  }

  public char[] generatePassword() {
    SecureRandom random = new SecureRandom();
    char[] password = new char[configuration.getGeneratedPasswordLength()];
    for (int i = 0; i < password.length; i++) {
      password[i] = CHARACTERS.charAt(random.nextInt(CHARACTERS.length()));
    }
    return password;
  }
}
