package com.torneno.selftest.example;

import com.torneno.selftest.api.SelfTestListSuite;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.selftest.api.SelfTestType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * An example Spring configuration collating example {@link ExampleSelfTest} implementations for the purposes
 * of demonstrating the different paths through the self-test framework.
 */
@Configuration
public class ExampleSelfTestsSpringConfig {

    // Test Case: Mixed statuses
    @Bean("errorSelfTest-example")
    public SelfTestSuite exampleErrorSelfTestSuite() {
        // One test per status, including NOT_SET, so a single suite covers every result path. The
        // names failingTest and passingTest are reused in exampleSelfTestSuite.
        return new SelfTestListSuite(
                new ExampleSelfTest("failingTest", () -> SelfTestStatus.FAIL),
                new ExampleSelfTest("erroringTest", () -> SelfTestStatus.ERROR),
                new ExampleSelfTest("statusNotSetTest", () -> SelfTestStatus.NOT_SET),
                new ExampleSelfTest("passingTest", () -> SelfTestStatus.PASS));
    }

    // Test Case: Long-running or Stuck SelfTests
    @Bean("timeoutSelfTest-example")
    public SelfTestSuite exampleTimeoutSelfTestSuite() {
        return new SelfTestListSuite(
                new ExampleSelfTest("infiniteLoopTest", () -> {
                    // Interrupts are caught and the sleep loop restarts, so this supplier never
                    // returns. It exercises a test that interruption cannot stop; only the
                    // framework's timeout handling ends it.
                    while (true) {
                        try {
                            while (true) {
                                //noinspection BusyWait
                                Thread.sleep(10_000);
                            }
                        } catch (InterruptedException e) {
                            // Do nothing - keep sleeping :D
                        }
                    }
                }));
    }

    // Test Case: Failing SelfTests
    @Bean("failingSelfTest-example")
    public SelfTestSuite exampleSelfTestSuite() {
        return new SelfTestListSuite(
                new ExampleSelfTest("failingTest", () -> {
                    return SelfTestStatus.FAIL;
                }),
                new ExampleSelfTest("passingTest", () -> {
                    return SelfTestStatus.PASS;
                }));
    }

    // Test Case: Running a ComparisonSelfTest
    @Bean("comparisonSelfTest-comparison-example")
    public SelfTestSuite exampleComparisonTest() {
        // Each run produces a new random value, which is compared with the value kept from the
        // previous run.
        return new SelfTestListSuite(new ExampleComparisonSelfTest());
    }
}
