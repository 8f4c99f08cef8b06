// Stand-in for the host platform: the user services as beans.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.personalization.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianAuthenticationSpringConfig {
  @Bean
  public UserService userService() {
    return new UserService();
  }

  @Bean
  public UserProfileService userProfileService() {
    return new UserProfileService();
  }
}
