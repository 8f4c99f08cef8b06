// Stand-in for the host platform: the type service as a bean.
package com.torneno.type;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TypeSpringConfig {
  @Bean
  public ExtendedTypeService extendedTypeService() {
    return new ExtendedTypeService();
  }
}
