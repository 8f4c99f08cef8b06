package com.torneno.selftest;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.host.HostData;
import com.torneno.host.SelfTestHost;
import com.torneno.selftest.api.SelfTestListSuite;
import com.torneno.selftest.api.SelfTestSuiteRunContext;
import com.torneno.selftest.api.SelfTestType;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

/**
 * Starts the program once for all tests, as the README does, and talks to it over HTTP. Host data
 * is the default one with 101 more valid datatypes, so that an export needs two zips.
 */
public final class SelfTestHostClient {
  public static final String API_KEY = "test-key";
  public static final String BASE = "http://localhost:8080/suite/self-test";
  private static final HttpClient HTTP = HttpClient.newHttpClient();
  private static ApplicationContext context;

  private SelfTestHostClient() {
  }

  public static synchronized ApplicationContext start() throws Exception {
    if (context == null) {
      JsonObject data = HostData.read();
      JsonArray datatypes = data.getAsJsonArray("datatypes");
      for (int i = 0; i < 101; i++) {
        JsonObject datatype = datatypes.get(0).getAsJsonObject().deepCopy();
        datatype.addProperty("id", 1000 + i);
        datatype.addProperty("name", "Generated" + i);
        datatypes.add(datatype);
      }
      System.setProperty("selftest.hostData", write(data).toString());
      System.setProperty("selftest.apiKey", API_KEY);
      System.setProperty("selftest.endpointEnabled", "true");
      context = SelfTestHost.start();
    }
    return context;
  }

  /** Runs the code with the host data changed as given, then puts the host data back. */
  public static <T> T withHostData(Consumer<JsonObject> change, Callable<T> code) throws Exception {
    String original = System.getProperty("selftest.hostData");
    JsonObject data = HostData.read();
    change.accept(data);
    System.setProperty("selftest.hostData", write(data).toString());
    try {
      return code.call();
    } finally {
      System.setProperty("selftest.hostData", original);
    }
  }

  private static Path write(JsonObject data) throws IOException {
    Path file = Files.createTempFile("host-data", ".json");
    file.toFile().deleteOnExit();
    return Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
  }

  public static HttpResponse<String> send(String method, String url, String apiKey, String body) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
        .method(method, HttpRequest.BodyPublishers.ofString(body == null ? "" : body));
    if (apiKey != null) {
      request.header("Authorization", apiKey);
    }
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  public static JsonObject post(String suites) throws Exception {
    return JsonParser.parseString(send("POST", BASE, API_KEY, suites).body()).getAsJsonObject();
  }

  public static JsonObject results(String suite) throws Exception {
    return JsonParser.parseString(send("GET", BASE + "/" + suite, API_KEY, null).body()).getAsJsonObject();
  }

  /** Starts the suite and waits until its results are in. */
  public static JsonObject run(String suite, int timeoutSeconds) throws Exception {
    JsonObject started = post("[{\"name\": \"" + suite + "\", \"timeout\": " + timeoutSeconds + "}]");
    assertNotEquals(0, started.getAsJsonArray("suitesStarted").size(), started.toString());
    return awaitResults(suite);
  }

  /** Waits until the suite's results are in. */
  public static JsonObject awaitResults(String suite) throws Exception {
    JsonObject results = results(suite);
    while ("SUITE_PENDING".equals(results.get("status").getAsString())) {
      Thread.sleep(100);
      results = results(suite);
    }
    return results;
  }

  /** The status of each result, in order. */
  public static List<String> statuses(JsonObject results) {
    return results.getAsJsonArray("results").asList().stream()
        .map(result -> result.getAsJsonObject().get("status").getAsString())
        .collect(Collectors.toList());
  }

  public static Path logFile(String name) {
    return Paths.get(System.getProperty("selftest.internalLogs", "logs"), name);
  }

  /** The rows of the suite's last run in the results CSV, each split into its columns. */
  public static List<List<String>> lastRunRows(String suite) throws IOException {
    List<List<String>> rows = Files.readAllLines(logFile("self-test-results.csv")).stream()
        .map(line -> Arrays.asList(line.split(",", -1)))
        .filter(row -> row.get(1).equals(suite))
        .collect(Collectors.toList());
    String runUuid = rows.get(rows.size() - 1).get(7);
    return rows.stream().filter(row -> row.get(7).equals(runUuid)).collect(Collectors.toList());
  }

  /** The value of the data point of this key in the suite's last run, null when it is not there. */
  public static String dataPoint(String suite, String key) throws IOException {
    return lastRunRows(suite).stream().filter(row -> row.get(5).equals(key)).map(row -> row.get(6))
        .reduce((first, second) -> second).orElse(null);
  }

  /** Runs the test as a suite does and gives the keys of its data points, then its status. */
  public static List<String> runDirectly(SelfTestType test) {
    List<String> keys = new ArrayList<>();
    SelfTestResultsLogger logger = new SelfTestResultsLogger(new SelfTestExceptionsLogger()) {
      @Override
      public void logDataPoint(String suite, String testIdentifier, Enum key, Number value, String runUuid) {
        keys.add(key.name());
      }
    };
    SelfTestListSuite suite = new SelfTestListSuite(test);
    suite.beforeTests();
    suite.runTests(new SelfTestSuiteRunContext("direct", UUID.randomUUID().toString(), null, logger))
        .forEach(result -> keys.add(result.getStatus().name()));
    suite.afterTests();
    return keys;
  }
}
