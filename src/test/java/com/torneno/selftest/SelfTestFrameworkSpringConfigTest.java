/*
 * Builds a context from the framework configuration plus the example, comparison and regression
 * configurations, without starting the host. It checks that the suite provider resolves each
 * listed suite by name and that the endpoint bean exists.
 */
package com.torneno.selftest;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.selftest.comparison.ComparisonSelfTestsSpringConfig;
import com.torneno.selftest.example.ExampleSelfTestsSpringConfig;
import com.torneno.selftest.regression.RegressionSelfTestsSpringConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.BeansException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SelfTestFrameworkSpringConfigTest {

  @Test
  void everyConfigurationTogetherProvidesEverySuite() {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        SelfTestFrameworkSpringConfig.class,
        ExampleSelfTestsSpringConfig.class,
        ComparisonSelfTestsSpringConfig.class,
        RegressionSelfTestsSpringConfig.class)) {
      SelfTestSuiteProvider provider = context.getBean(SelfTestSuiteProvider.class);
      for (String suite : new String[] {"errorSelfTest-example", "timeoutSelfTest-example",
          "failingSelfTest-example", "comparisonSelfTest-comparison-example", "erdTestCases-comparison",
          "serviceManager", "sitesCrawler", "ruleRename", "xsdImport", "dataTypeExportDeleteThenImport",
          "guidanceFramework"}) {
        assertNotNull(provider.getSuite(suite), suite);
      }
      assertNotNull(context.getBean(SelfTestEndpoint.class));
      // The acceptance configuration is left out, so its health-check suite is unknown, and
      // getSuite throws BeansException instead of returning null.
      assertThrows(BeansException.class, () -> provider.getSuite("healthCheck-acceptance"));
    }
  }
}
