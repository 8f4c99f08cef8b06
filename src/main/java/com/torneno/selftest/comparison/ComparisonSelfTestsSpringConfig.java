/*
 * Spring configuration that wires the ERD comparison self-test: a test case provider and an
 * iterator factory built from the imported test data and test run services, and a suite holding a
 * single ErdTestCaseComparisonSelfTest. The provider and the factory both receive the
 * runAsAdminWithException method reference as a callback.
 */
package com.torneno.selftest.comparison;

import com.torneno.object.test.ObjectTestDataSpringConfig;
import com.torneno.object.test.TestDataService;
import com.torneno.object.test.TestRunService;
import com.torneno.object.test.TestRunSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.selftest.api.SelfTestListSuite;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.selftest.comparison.erd.ErdTestCaseProvider;
import com.torneno.selftest.comparison.erd.ErdTestDiffer;
import com.torneno.selftest.comparison.erd.ErdTestIteratorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ObjectTestDataSpringConfig.class, TestRunSpringConfig.class})
public class ComparisonSelfTestsSpringConfig {

    @Bean
    public ErdTestCaseProvider erdTestCaseProvider(
            TestDataService testDataService,
            TestRunService testRunService
    ) {
        return new ErdTestCaseProvider(testRunService, testDataService, SpringSecurityContextHelper::runAsAdminWithException);
    }

    // The factory takes the provider bean as a parameter, so Spring creates the provider first.
    @Bean
    public ErdTestIteratorFactory erdTestResultIteratorFactory(
            TestRunService testRunService,
            ErdTestCaseProvider testCaseProvider
    ) {
        return new ErdTestIteratorFactory(SpringSecurityContextHelper::runAsAdminWithException, testRunService,
                testCaseProvider);
    }

    // Registered under the name "erdTestCases-comparison" so the suite can be looked up by that
    // name; the differ is created here directly rather than as a bean.
    @Bean("erdTestCases-comparison")
    public SelfTestSuite erdComparisonSelfTestSuite(
            ErdTestIteratorFactory erdTestResultIteratorFactory
    ) {
        return new SelfTestListSuite(new ErdTestCaseComparisonSelfTest(erdTestResultIteratorFactory,
                new ErdTestDiffer()));
    }
}
