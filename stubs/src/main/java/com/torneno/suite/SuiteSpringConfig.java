// Stand-in for the host platform: the server settings and feature toggles as beans.
package com.torneno.suite;

import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SuiteSpringConfig {
  @Bean
  public SuiteConfiguration suiteConfiguration() {
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
  }

  @Bean
  public FeatureToggleConfiguration featureToggleConfiguration() {
    return ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
  }
}
