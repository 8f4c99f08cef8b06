/*
 * Checks that the ERD comparison suite stores each run's case outcomes in a JSON history file and
 * judges every run against the last stored entry. A matching rerun passes, while changed outcomes
 * and a timed-out case fail. Both tests share the history file and the host, so each one first
 * makes the history state it needs.
 */
package com.torneno.selftest.comparison;

import static com.torneno.selftest.SelfTestHostClient.dataPoint;
import static com.torneno.selftest.SelfTestHostClient.logFile;
import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static com.torneno.selftest.SelfTestHostClient.withHostData;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.selftest.SelfTestHostClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ErdComparisonSuiteTest {
  private static final String SUITE = "erdTestCases-comparison";
  private static final Path HISTORY = logFile("self-test-comparisons").resolve("ErdComparisonTest");

  @BeforeAll
  static void startProgram() throws Exception {
    SelfTestHostClient.start();
  }

  private static JsonArray history() throws Exception {
    return JsonParser.parseString(Files.readString(HISTORY)).getAsJsonArray();
  }

  @Test
  void secondRunWithSameOutcomesPasses() throws Exception {
    // Deleting the history makes the first run PENDING_COMPARISON, so the second run is the first
    // real comparison.
    Files.deleteIfExists(HISTORY);
    assertEquals(Arrays.asList("PENDING_COMPARISON"), statuses(run(SUITE, 60)));
    assertEquals(Arrays.asList("PASS"), statuses(run(SUITE, 60)));
    JsonArray history = history();
    assertEquals(2, history.size());
    // The two entries are equal. Outcomes are keyed by case names such as rule-102#1, which stores
    // its assertion message.
    assertEquals(history.get(0), history.get(1));
    assertEquals("Assertion expression returned false",
        history.get(1).getAsJsonObject().getAsJsonObject("results").get("rule-102#1").getAsString());
  }

  @Test
  void changedOutcomeFailsAndSlowCaseTimesOut() throws Exception {
    // A first run stores a baseline whatever order the tests run in.
    run(SUITE, 60);
    assertEquals(Arrays.asList("FAIL"), withHostData(data -> {
      JsonArray cases = data.getAsJsonArray("erdTestCases");
      // Case 0 now fails with a message, and case 1 is delayed by 10.5 seconds so that it times
      // out. That makes 2 mismatches, 1 of which is a timeout and 1 a failure to run.
      cases.get(0).getAsJsonObject().addProperty("status", "FAIL");
      cases.get(0).getAsJsonObject().addProperty("message", "Failed to run");
      cases.get(1).getAsJsonObject().addProperty("delayMs", 10_500);
    }, () -> statuses(run(SUITE, 60))));
    assertEquals("2", dataPoint(SUITE, "NUM_MISMATCHING_TESTS"));
    assertEquals("1", dataPoint(SUITE, "NUM_CASES_TIMEOUT_AFTER_ONLY"));
    assertEquals("1", dataPoint(SUITE, "FAILED_TO_RUN"));
    // The newest entry is the last one in the array, and it records both the failure message and
    // TIMEOUT_EXCEPTION.
    JsonObject results = history().get(history().size() - 1).getAsJsonObject().getAsJsonObject("results");
    assertEquals("Failed to run", results.get("rule-101#1").getAsString());
    assertEquals("TIMEOUT_EXCEPTION", results.get("rule-101#2").getAsString());
  }
}
