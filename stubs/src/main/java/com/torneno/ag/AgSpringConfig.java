// Stand-in for the host platform: password hashing beans.
package com.torneno.ag;

import com.torneno.ag.security.PasswordConfig;
import com.torneno.ag.security.SaltCreator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AgSpringConfig {
  @Bean
  public PasswordConfig passwordConfig() {
    return new PasswordConfig();
  }

  @Bean
  public SaltCreator saltCreator() {
    return new SaltCreator();
  }
}
