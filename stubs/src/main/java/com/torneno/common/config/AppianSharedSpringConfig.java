// Stand-in for the host platform's shared configuration: server settings, toggles and the admin services.
package com.torneno.common.config;

import com.torneno.suite.SuiteSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({SuiteSpringConfig.class})
public class AppianSharedSpringConfig {
  @Bean
  public AdminServicesProvider adminServicesProvider() {
    return new AdminServicesProvider();
  }
}
