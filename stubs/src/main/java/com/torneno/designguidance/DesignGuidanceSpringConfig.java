// Stand-in for the host platform: the design guidance store as a bean.
package com.torneno.designguidance;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceSpringConfig {
  @Bean
  public DesignGuidanceSink designGuidanceSink() {
    return new DesignGuidanceSink();
  }
}
