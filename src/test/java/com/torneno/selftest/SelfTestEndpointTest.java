/*
 * Exercises the self-test HTTP endpoint end to end against the program that SelfTestHostClient
 * starts once on port 8080. It covers metadata and OpenAPI text, key and body checks, starting
 * suites, and polling for results. Most tests post a suite and poll with run or awaitResults until
 * the status leaves SUITE_PENDING, then read the rows that run appended to the results CSV. All
 * tests share one running program, its system properties and its log files. A test that changes a
 * property therefore puts it back before its assertions, so that a failing assertion cannot leave
 * the setting changed for later tests.
 */
package com.torneno.selftest;

import static com.torneno.selftest.SelfTestHostClient.API_KEY;
import static com.torneno.selftest.SelfTestHostClient.awaitResults;
import static com.torneno.selftest.SelfTestHostClient.BASE;
import static com.torneno.selftest.SelfTestHostClient.dataPoint;
import static com.torneno.selftest.SelfTestHostClient.lastRunRows;
import static com.torneno.selftest.SelfTestHostClient.logFile;
import static com.torneno.selftest.SelfTestHostClient.post;
import static com.torneno.selftest.SelfTestHostClient.results;
import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.send;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.host.SelfTestHost;
import com.torneno.selftest.route.MetadataRoute;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SelfTestEndpointTest {

  @BeforeAll
  static void startProgram() throws Exception {
    // start is synchronized and builds the program only on its first call, so every test class can
    // call it safely and reuse the same server.
    SelfTestHostClient.start();
  }

  @Test
  void metadataListsTheSuitesOfTheSettingAfterTheHealthCheck() throws Exception {
    // No key is sent, and the answer is still 200, so metadata needs no Authorization header.
    HttpResponse<String> response = send("GET", BASE + "/metadata", null, null);
    assertEquals(200, response.statusCode());
    JsonObject metadata = JsonParser.parseString(response.body()).getAsJsonObject();
    assertEquals("0.4.0", metadata.get("version").getAsString());
    JsonArray suites = metadata.getAsJsonArray("suites");
    // The default setting yields seven suites, with healthCheck-acceptance at index 0. Index 1 is
    // the login suite with a 300-second timeout, and index 5 is the expression evaluator with 60
    // seconds.
    assertEquals(7, suites.size());
    assertEquals("healthCheck-acceptance", suites.get(0).getAsJsonObject().get("name").getAsString());
    assertEquals("basicUserLogin-acceptance", suites.get(1).getAsJsonObject().get("name").getAsString());
    assertEquals(300, suites.get(1).getAsJsonObject().get("timeout").getAsInt());
    assertEquals("expressionEvaluator-acceptance", suites.get(5).getAsJsonObject().get("name").getAsString());
    assertEquals(60, suites.get(5).getAsJsonObject().get("timeout").getAsInt());
  }

  @Test
  void badOrMissingTimeoutsAreReadAsSixty() {
    // Trace: "a:abc" has a timeout that is not a number and becomes 60, the empty entry between
    // ";;" yields no suite, "b:0" becomes 60, "c:5" keeps 5, and healthCheck-acceptance keeps its
    // own 9 and its place at the end.
    List<String> suites = new MetadataRoute("a:abc;;b:0;c:5;healthCheck-acceptance:9").getStepSuitesToRun().stream()
        .map(suite -> suite.getName() + ":" + suite.getTimeout())
        .collect(Collectors.toList());
    assertEquals(Arrays.asList("a:60", "b:60", "c:5", "healthCheck-acceptance:9"), suites);
  }

  @Test
  void openApiTextNamesTheServerAndTheVersion() throws Exception {
    HttpResponse<String> response = send("GET", BASE + "/openapi.yaml", null, null);
    assertEquals(200, response.statusCode());
    assertTrue(response.body().contains("version: 0.4.0"), response.body());
    assertTrue(response.body().contains("url: http://localhost:8080/suite"), response.body());
    assertTrue(response.body().contains("/self-test/{suite}:"), response.body());
  }

  @Test
  void bareEndpointIsNotFound() throws Exception {
    // The base path with a valid key names no route and gets 404.
    assertEquals(404, send("GET", BASE, API_KEY, null).statusCode());
  }

  @Test
  void endpointThatIsOffForbidsEverythingAndOneWithoutKeyFails() throws Exception {
    // requestsTo builds a new context for each setting, so the shared program on port 8080 keeps
    // its own settings.
    System.setProperty("selftest.endpointEnabled", "false");
    String off = requestsTo(null);
    System.setProperty("selftest.endpointEnabled", "true");
    // Without a key the endpoint answers 500 to suite requests. Both properties are restored
    // before the asserts, so later tests still authenticate.
    System.clearProperty("selftest.apiKey");
    String unkeyed = requestsTo("[{\"name\": \"failingSelfTest-example\"}]");
    System.setProperty("selftest.apiKey", API_KEY);
    // When the endpoint is off, all three requests get 403, even metadata, which otherwise needs
    // no key.
    assertEquals("403 Forbidden;403 Forbidden;403 Forbidden", off);
    // Only the end is checked, because metadata needs no key and answers normally. The POST and
    // the results GET both fail with 500.
    assertTrue(unkeyed.endsWith("500 Self Test API Key is not set;500 Self Test API Key is not set"), unkeyed);
  }

  /** Serves a new context's endpoint, as the settings now are, and gives the status and body of three requests. */
  private static String requestsTo(String suites) throws Exception {
    // try-with-resources closes the context after the server has been stopped in the inner finally
    // block.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SelfTestFrameworkSpringConfig.class)) {
      // Port 0 lets the server pick a free port, which is read back from its first connector.
      Server server = SelfTestHost.serve(context, 0);
      String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/suite/self-test";
      try {
        StringBuilder answers = new StringBuilder();
        for (HttpResponse<String> response : Arrays.asList(send("GET", base + "/metadata", API_KEY, null),
            send("POST", base, API_KEY, suites), send("GET", base + "/failingSelfTest-example", API_KEY, null))) {
          // Each answer is written as "status body", separated by ";" with nothing before the
          // first.
          answers.append(answers.length() == 0 ? "" : ";").append(response.statusCode()).append(' ').append(response.body());
        }
        return answers.toString();
      } finally {
        server.stop();
      }
    }
  }

  @Test
  void postRefusesBadKeysAndBodies() throws Exception {
    String suites = "[{\"name\": \"failingSelfTest-example\"}]";
    // The checks run in this order: a missing header gets 401, a wrong key gets 403 on both POST
    // and GET, malformed JSON and an empty array get 400, and an empty body gets 404.
    assertEquals(401, send("POST", BASE, null, suites).statusCode());
    assertEquals(403, send("POST", BASE, "wrong-key", suites).statusCode());
    assertEquals(403, send("GET", BASE + "/failingSelfTest-example", "wrong-key", null).statusCode());
    assertEquals(400, send("POST", BASE, API_KEY, "{{not json").statusCode());
    assertEquals(400, send("POST", BASE, API_KEY, "[]").statusCode());
    assertEquals(404, send("POST", BASE, API_KEY, "").statusCode());
  }

  @Test
  void postReportsDuplicateUnknownAndRunningSuites() throws Exception {
    // The first entry starts with a 2-second timeout. The repeated name is reported as a duplicate
    // and the unknown name as not found, and the answer is still 202 because one suite started.
    HttpResponse<String> response = send("POST", BASE, API_KEY,
        "[{\"name\": \"timeoutSelfTest-example\", \"timeout\": 2}, {\"name\": \"timeoutSelfTest-example\"},"
            + " {\"name\": \"noSuchSuite\"}]");
    assertEquals(202, response.statusCode());
    JsonObject started = JsonParser.parseString(response.body()).getAsJsonObject();
    assertEquals("[\"timeoutSelfTest-example\"]", started.getAsJsonArray("suitesStarted").toString());
    JsonArray errors = started.getAsJsonArray("errors");
    assertTrue(errors.get(0).getAsString().startsWith("Duplicate suite timeoutSelfTest-example"), errors.toString());
    assertTrue(errors.get(1).getAsString().startsWith("noSuchSuite suite not found"), errors.toString());
    // The suite is still running, so its results read SUITE_PENDING at once, and posting it again
    // is refused as already running.
    assertEquals("SUITE_PENDING", results("timeoutSelfTest-example").get("status").getAsString());
    JsonArray again = post("[{\"name\": \"timeoutSelfTest-example\"}]").getAsJsonArray("errors");
    assertTrue(again.get(0).getAsString().contains("already running"), again.toString());
    // Waiting 2.5 seconds outlasts the 2-second timeout, so this run is over before another test
    // posts the same suite.
    Thread.sleep(2500);
  }

  @Test
  void concurrentPostsOfOneSuiteStartItOnce() throws Exception {
    ExecutorService requests = Executors.newFixedThreadPool(4);
    // Four threads post the same suite at once. Summing suitesStarted over the answers shows it
    // was started exactly once.
    List<Future<JsonObject>> answers = requests.invokeAll(Collections.nCopies(4, () -> post("[{\"name\": \"sitesCrawler\"}]")));
    requests.shutdown();
    int started = 0;
    for (Future<JsonObject> answer : answers) {
      started += answer.get().getAsJsonArray("suitesStarted").size();
    }
    // The test waits for the run to finish before asserting, so no sitesCrawler run is left going
    // for later tests.
    awaitResults("sitesCrawler");
    assertEquals(1, started);
  }

  @Test
  void resultsGiveEachSuitesStatus() throws Exception {
    // A suite that was never started reports SUITE_MISSING rather than an error.
    assertEquals("SUITE_MISSING", results("neverStartedSuite").get("status").getAsString());
    JsonObject failing = run("failingSelfTest-example", 30);
    assertEquals("SUITE_FAILURE", failing.get("status").getAsString());
    assertEquals(Arrays.asList("FAIL", "PASS"), statuses(failing));
    JsonObject error = run("errorSelfTest-example", 30);
    assertEquals("SUITE_FAILURE", error.get("status").getAsString());
    // A single FAIL or ERROR makes the whole suite SUITE_FAILURE, and NOT_SET appears as a status
    // of its own.
    assertEquals(Arrays.asList("FAIL", "ERROR", "NOT_SET", "PASS"), statuses(error));
    // A 1-second timeout ends the example suite as SUITE_TIMEOUT.
    assertEquals("SUITE_TIMEOUT", run("timeoutSelfTest-example", 1).get("status").getAsString());
  }

  @Test
  void runsWriteResultsRowsAndExceptionRows() throws Exception {
    run("errorSelfTest-example", 30);
    List<List<String>> rows = lastRunRows("errorSelfTest-example");
    // Column 5 holds the key and column 3 the status. The expected list shows that each row fills
    // only one of them, so joining the two gives whichever is set. The order is the before-tests
    // duration, each test's data point followed by its status, the counts, the suite status and
    // then the after-tests duration.
    List<String> keysAndStatuses = rows.stream().map(row -> row.get(5) + row.get(3)).collect(Collectors.toList());
    assertEquals(Arrays.asList("BEFORE_TESTS_DURATION", "EXAMPLE_DATA_POINT", "FAIL", "EXAMPLE_DATA_POINT", "ERROR",
        "EXAMPLE_DATA_POINT", "NOT_SET", "EXAMPLE_DATA_POINT", "PASS", "NUM_TESTS", "NUM_SUCCESSFUL_TESTS",
        "NUM_FAILED_TESTS", "NUM_ERRORED_TESTS", "NUM_PENDING_COMPARISON_TESTS", "SUITE_FAILURE",
        "AFTER_TESTS_DURATION"), keysAndStatuses);
    // Of the four statuses FAIL, ERROR, NOT_SET and PASS, the counts report 4 tests, 2 successful
    // and 1 errored.
    assertEquals("4", dataPoint("errorSelfTest-example", "NUM_TESTS"));
    assertEquals("2", dataPoint("errorSelfTest-example", "NUM_SUCCESSFUL_TESTS"));
    assertEquals("1", dataPoint("errorSelfTest-example", "NUM_ERRORED_TESTS"));

    run("timeoutSelfTest-example", 1);
    // The EXCEPTION row carries an id in column 9. The exceptions CSV has a line with the same id,
    // followed by the TimeoutException class name.
    String exceptionUuid = lastRunRows("timeoutSelfTest-example").stream()
        .filter(row -> row.get(5).equals("EXCEPTION")).findFirst().get().get(9);
    assertTrue(Files.readAllLines(logFile("self-test-exceptions.csv")).stream()
        .anyMatch(line -> line.contains("," + exceptionUuid + ",java.util.concurrent.TimeoutException / ")));
  }

  @Test
  void comparisonExampleComparesWithTheStoredValue() throws Exception {
    // The history file is named after the test under the comparisons folder. It is deleted so that
    // the first run has nothing to compare with.
    Path history = logFile("self-test-comparisons").resolve("EXAMPLE_COMPARISON_SELF_TEST");
    Files.deleteIfExists(history);
    String suite = "comparisonSelfTest-comparison-example";
    // The first run has no history and is PENDING_COMPARISON. The second run compares with the
    // stored value and passes, and the file then holds both values as a JSON array, oldest first.
    assertEquals(Arrays.asList("PENDING_COMPARISON"), statuses(run(suite, 30)));
    String firstValue = dataPoint(suite, "VALUE");
    assertEquals(Arrays.asList("PASS"), statuses(run(suite, 30)));
    JsonArray values = JsonParser.parseString(Files.readString(history)).getAsJsonArray();
    assertEquals("[" + firstValue + "," + dataPoint(suite, "VALUE") + "]", values.toString());
    assertFalse(values.get(0).getAsInt() > 99);
    // An empty history file counts as having no stored result, so the run is pending again.
    Files.write(history, new byte[0]);
    assertEquals(Arrays.asList("PENDING_COMPARISON"), statuses(run(suite, 30)));
  }
}
