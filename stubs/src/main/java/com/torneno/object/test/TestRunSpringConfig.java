// Stand-in for the host platform: the test run service as a bean.
package com.torneno.object.test;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TestRunSpringConfig {
  @Bean
  public TestRunService testRunService() {
    return new TestRunService();
  }
}
