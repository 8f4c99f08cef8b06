/*
 * Turns a semicolon-separated string of name or name:timeout entries into a fixed list of suites,
 * built once in the constructor, and serves that list as pretty-printed JSON with the current step
 * version on every call to handle. Each entry becomes a SuiteInfo, and the health check suite is
 * added in front when it is absent. SuiteInfo is also the element type that the self-test route
 * reads from POST bodies.
 */
package com.torneno.selftest.route;

import com.torneno.selftest.SelfTestConstants;
import com.torneno.selftest.monitoring.SelfTestLogUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataRoute extends Route {

  private static final Logger LOG = LoggerFactory.getLogger(MetadataRoute.class);

  private static final Gson GSON = new GsonBuilder()
    .setPrettyPrinting()
    .serializeNulls()
    .create();

  private final List<SuiteInfo> stepSuitesToRun;

  public MetadataRoute() {
    this(SelfTestConstants.DEFAULT_STEP_SUITES_TO_RUN);
  }

  /**
   * Parses and holds information about known suites.
   *
   * @param suitesToRun String list of suites separated by delimiters. If empty,
   *                    only the health check suite will be created.
   */
  public MetadataRoute(String suitesToRun) {
    this.stepSuitesToRun = readSuitesProperty(suitesToRun);
  }

  public List<SuiteInfo> getStepSuitesToRun() {
    return stepSuitesToRun;
  }

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_OK);
    response.setContentType("application/json");
    writeResponse(response, GSON.toJson(new MetadataResponse(SelfTestConstants.CURRENT_STEP_VERSION_NUMBER, stepSuitesToRun)));
  }

  public static class MetadataResponse {

    private final String version;
    private final List<SuiteInfo> suites;

    MetadataResponse(String version, List<SuiteInfo> suites) {
      this.version = version;
      this.suites = suites;
    }

    public String getVersion() {
      return version;
    }

    public List<SuiteInfo> getSuites() {
      return suites;
    }
  }

  public static class SuiteInfo {

    private final String name;
    private final int timeout;

    // no name, default timeout of 60 seconds
    SuiteInfo() {
      // Gson uses this no-argument constructor when reading POST bodies, so a JSON object that
      // omits timeout keeps this default, and name stays null unless the object gives one.
      this.name = null;
      this.timeout = SelfTestConstants.DEFAULT_TIMEOUT_SECONDS;
    }

    /**
     * Splits line content by delimiter and generates an instance of SuiteInfo. If more than 1
     * content, assume second is timeout, otherwise use default timeout.
     */
    SuiteInfo(String line) {
      // For example "smoke:30:x" gives name "smoke" and timeout 30, with the rest ignored, while
      // "smoke:" splits to one part because split drops trailing empty strings, so it gets the
      // default.
      String[] splitLine = line.split(":");
      this.name = splitLine[0];
      if (splitLine.length > 1) {
        String timeoutString = splitLine[1];
        this.timeout = parseTimeout(line, timeoutString);
      } else {
        this.timeout = SelfTestConstants.DEFAULT_TIMEOUT_SECONDS;
      }
    }

    public String getName() {
      return name;
    }

    public int getTimeout() {
      return timeout;
    }

    private int parseTimeout(String line, String timeoutString) {
      try {
        int parsed = Integer.parseInt(timeoutString);
        // Zero and negative timeouts fall back to the default, as does text such as "30s" that is
        // not an integer.
        return parsed > 0 ? parsed : SelfTestConstants.DEFAULT_TIMEOUT_SECONDS;
      } catch (NumberFormatException e) {
        LOG.error("Could not parse timeout '{}' for line '{}'",
          SelfTestLogUtils.sanitizeUserInput(timeoutString),
          SelfTestLogUtils.sanitizeUserInput(line));
        return SelfTestConstants.DEFAULT_TIMEOUT_SECONDS;
      }
    }
  }

  private List<SuiteInfo> readSuitesProperty(String suitesToRun) {
    // Empty pieces from doubled or trailing semicolons are skipped, so "a;;b:90;" yields two
    // suites: a with the default timeout and b with 90.
    List<SuiteInfo> suiteInfo = Arrays.stream(suitesToRun.split(";"))
      .filter(str -> !Strings.isNullOrEmpty(str))
      .map(SuiteInfo::new)
      .collect(Collectors.toList());

    // Always add health check suite, as the first entry
    boolean missingHealthCheck = suiteInfo.stream().noneMatch(suite -> SelfTestRoute.DEFAULT_SUITE_NAME.equals(suite.getName()));
    if (missingHealthCheck) {
      // The health check suite is inserted at index 0 with the default timeout only when it is
      // missing; if the string already names it, it keeps its given position and timeout.
      suiteInfo.add(0, new SuiteInfo(SelfTestRoute.DEFAULT_SUITE_NAME));
    }

    return ImmutableList.copyOf(suiteInfo);
  }
}
