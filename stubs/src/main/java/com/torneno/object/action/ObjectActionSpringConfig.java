// Stand-in for the host platform: the content create helper as a bean.
package com.torneno.object.action;

import com.torneno.object.action.create.ContentCreateHelper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectActionSpringConfig {
  @Bean
  public ContentCreateHelper contentCreateHelper() {
    return new ContentCreateHelper();
  }
}
