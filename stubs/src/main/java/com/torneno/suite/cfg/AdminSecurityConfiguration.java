// Stand-in for the host platform's security settings: the length of generated passwords.
package com.torneno.suite.cfg;

public class AdminSecurityConfiguration {

  public int getGeneratedPasswordLength() {
    return 24;
  }
}
