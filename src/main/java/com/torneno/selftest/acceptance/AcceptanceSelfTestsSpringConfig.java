/*
 * Registers four acceptance suites as Spring beans, each wrapping one test in a SelfTestListSuite
 * under the bean name that clients use to request it. All four share the client factory and the
 * user service from the imported libraries configuration. The three navigation suites build the
 * same test class and differ only in the page path and the last flag, which is false for Tempo and
 * true for design and admin.
 */
package com.torneno.selftest.acceptance;

import com.torneno.selftest.api.SelfTestListSuite;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.selftest.utilities.AppianClientFactory;
import com.torneno.selftest.utilities.SelfTestLibrariesSpringConfig;
import com.torneno.selftest.utilities.SelfTestUserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The acceptance suites named in SelfTestConstants.DEFAULT_STEP_SUITES_TO_RUN that have a test
 * class; each signs in as a new user through the client factory.
 */
@Configuration
@Import({SelfTestLibrariesSpringConfig.class})
public class AcceptanceSelfTestsSpringConfig {

    // The bean name is the suite name that POST bodies and result URLs use. The metadata test
    // reads this suite's 300-second timeout from the suite setting, not from this bean.
    @Bean("basicUserLogin-acceptance")
    public SelfTestSuite userLoginSelfTestSuite(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService) {
        return new SelfTestListSuite(new UserLoginSelfTest(appianClientFactory, selfTestUserService));
    }

    @Bean("tempoNavigation-acceptance")
    public SelfTestSuite tempoNavigationSelfTestSuite(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService) {
        // The flag has to fit the page: the direct run in AcceptanceSuitesTest opens /admin with
        // false and ends with NAVIGATION_FAILED, SAIL_ERROR and FAIL.
        return new SelfTestListSuite(new NavigationSelfTest(appianClientFactory, selfTestUserService, "/tempo", false));
    }

    // Design and admin pages are for administrators, so their test users are promoted first.
    @Bean("designNavigation-acceptance")
    public SelfTestSuite designNavigationSelfTestSuite(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService) {
        return new SelfTestListSuite(new NavigationSelfTest(appianClientFactory, selfTestUserService, "/design", true));
    }

    @Bean("adminNavigation-acceptance")
    public SelfTestSuite adminNavigationSelfTestSuite(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService) {
        return new SelfTestListSuite(new NavigationSelfTest(appianClientFactory, selfTestUserService, "/admin", true));
    }
}
