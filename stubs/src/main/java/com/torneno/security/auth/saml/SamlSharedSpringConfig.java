// Stand-in for the host platform: the SAML settings selector as a bean.
package com.torneno.security.auth.saml;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SamlSharedSpringConfig {
  @Bean
  public SamlSettingsSelector samlSettingsSelector() {
    return new SamlSettingsSelector();
  }
}
