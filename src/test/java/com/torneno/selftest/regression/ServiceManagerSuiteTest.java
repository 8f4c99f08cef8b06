package com.torneno.selftest.regression;

import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static com.torneno.selftest.SelfTestHostClient.withHostData;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torneno.selftest.SelfTestHostClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceManagerSuiteTest {

  @BeforeAll
  static void startProgram() throws Exception {
    SelfTestHostClient.start();
  }

  @Test
  void everyEngineRunningPasses() throws Exception {
    JsonObject results = run("serviceManager", 60);
    assertEquals("SUITE_SUCCESS", results.get("status").getAsString());
    // There are eleven results, one for each of the eleven constants EngineName declares.
    assertEquals(Collections.nCopies(11, "PASS"), statuses(results));
  }

  @Test
  void engineWithANodeDownOrUnknownFails() throws Exception {
    JsonObject results = withHostData(data -> {
      JsonObject engines = data.getAsJsonObject("engines");
      JsonArray content = engines.getAsJsonArray("content");
      // Only the second node of content is changed, so a single DOWN node must be enough to fail
      // that engine's check.
      content.set(1, new JsonPrimitive("DOWN"));
      // With portal gone from the data, ServiceManagerPages answers 404 for that engine, and the
      // suite must count that as a failure too.
      engines.remove("portal");
    }, () -> run("serviceManager", 60));
    assertEquals("SUITE_FAILURE", results.get("status").getAsString());
    List<String> expected = new ArrayList<>(Collections.nCopies(11, "PASS"));
    expected.set(2, "FAIL");
    // Indexes 2 and 9 match CONTENT and PORTAL in the order EngineName declares them. The next
    // assertion confirms index 9 by its identifier.
    expected.set(9, "FAIL");
    assertEquals(expected, statuses(results));
    assertEquals("Service Manager Engine Health Check: portal",
        results.getAsJsonArray("results").get(9).getAsJsonObject().get("uniqueTestIdentifier").getAsString());
  }
}
