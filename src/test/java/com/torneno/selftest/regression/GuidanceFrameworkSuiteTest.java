/*
 * Starts the self-test host once for the class, runs the guidanceFramework suite through the
 * self-test client, and checks two things: the suite passes, and its bulk-load data point equals
 * the number of design objects in the host data. It also asserts that the feature toggle
 * configuration is the same instance before and after the run.
 */
package com.torneno.selftest.regression;

import static com.torneno.selftest.SelfTestHostClient.dataPoint;
import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torneno.host.HostData;
import com.torneno.selftest.SelfTestHostClient;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GuidanceFrameworkSuiteTest {

  @BeforeAll
  static void startProgram() throws Exception {
    SelfTestHostClient.start();
  }

  @Test
  void replicationIntoTheEmptiedSinkBulkLoadsEveryDesignObject() throws Exception {
    FeatureToggleConfiguration toggles = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    // The suite must give exactly one result, and that result must be PASS.
    assertEquals(Arrays.asList("PASS"), statuses(run("guidanceFramework", 60)));
    // The data point comes back as text, so the count is compared as a string: for example, three
    // design objects must give "3".
    assertEquals(String.valueOf(HostData.read().getAsJsonArray("designObjects").size()),
        dataPoint("guidanceFramework", "NUMBER_OF_BULK_LOADED_OBJECTS"));
    assertSame(toggles, ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class));
  }
}
