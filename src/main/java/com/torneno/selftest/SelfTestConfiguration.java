package com.torneno.selftest;

/**
 * Settings of the self-test endpoint, read from Java system properties.
 */
public class SelfTestConfiguration {

    /**
     * Null when the setting "selftest.apiKey" is not given; the endpoint then answers 500 to every
     * suite request.
     */
    public String getEndpointApiKey() {
        return System.getProperty("selftest.apiKey");
    }

    public String getStepSuitesToRun() {
        return System.getProperty("selftest.suites", SelfTestConstants.DEFAULT_STEP_SUITES_TO_RUN);
    }
}
