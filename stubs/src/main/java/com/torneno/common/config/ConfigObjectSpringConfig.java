// Stand-in for the host platform: the security settings as a bean.
package com.torneno.common.config;

import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigObjectSpringConfig {
  @Bean
  public AdminSecurityConfiguration adminSecurityConfiguration() {
    return ConfigurationFactory.getConfiguration(AdminSecurityConfiguration.class);
  }
}
