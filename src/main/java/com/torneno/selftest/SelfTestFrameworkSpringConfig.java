/*
 * Wires the self-test endpoint into Spring, with the beans from AppianSharedSpringConfig also
 * available. The endpoint gets a provider that looks up suites as beans in the context. It also
 * gets a feature toggle, an API key and step suites from SelfTestConfiguration, and a server
 * address and log setting from SuiteConfiguration.
 */
package com.torneno.selftest;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        AppianSharedSpringConfig.class
})
public class SelfTestFrameworkSpringConfig {

    @Bean
    public SelfTestSuiteProvider selfTestSuiteProvider(final ApplicationContext springContext) {
        // The lookup runs on each call, not at startup, so a missing or wrongly typed suite bean
        // fails only when that suite is requested.
        return suite -> springContext.getBean(suite, SelfTestSuite.class);
    }

    @Bean
    public SelfTestEndpoint selfTestEndpoint(SelfTestSuiteProvider selfTestSuiteProvider,
            SuiteConfiguration suiteConfiguration,
            FeatureToggleConfiguration featureToggleConfiguration,
            SelfTestConfiguration selfTestConfiguration) {
        // The enabled flag and other values are read once, when this bean is built.
        return new SelfTestEndpoint(featureToggleConfiguration.isSelfTestEndPointEnabled(), selfTestSuiteProvider,
                selfTestConfiguration.getEndpointApiKey(),
                selfTestConfiguration.getStepSuitesToRun(), suiteConfiguration.getServerAndPort(),
                suiteConfiguration.getAeInternalLogs());
    }

    @Bean
    public SelfTestConfiguration selfTestConfiguration() {
        // The configuration object comes from ConfigurationFactory rather than from Spring
        // construction, and the endpoint bean depends on it.
        return ConfigurationFactory.getConfiguration(SelfTestConfiguration.class);
    }
}
