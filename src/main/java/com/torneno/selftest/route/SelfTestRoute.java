/*
 * Guards the self-test endpoint with an API key header and dispatches by HTTP method. GET reports
 * the results of the suite named in the first path segment, and POST reads a JSON list of suites
 * and starts them through a SelfTestService. Authentication runs before any dispatch, and each
 * failure path writes its own status and message and then returns early. Results are serialized
 * with the same pretty-printing, null-keeping Gson setup as the metadata route.
 */
package com.torneno.selftest.route;

import com.torneno.selftest.SelfTestConstants;
import com.torneno.selftest.SelfTestService;
import com.torneno.selftest.SelfTestSuiteProvider;
import com.torneno.selftest.monitoring.SelfTestLogUtils;
import com.torneno.selftest.response.SuiteResultsResponse;
import com.torneno.selftest.response.SuitesKickOffResponse;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestRoute extends Route {
  private static final Logger LOG = LoggerFactory.getLogger(SelfTestRoute.class);
  public static final String DEFAULT_SUITE_NAME = "healthCheck-acceptance";

  private static final Gson GSON = new GsonBuilder()
                                      .setPrettyPrinting()
                                      .serializeNulls()
                                      .create();

  /**
   * The TypeToken keeps the generic element type, so Gson builds SuiteInfo objects instead of
   * plain maps.
   */
  private static final Type SUITE_INFO_LIST_TYPE =
    new TypeToken<List<MetadataRoute.SuiteInfo>>() {}.getType();

  private static final String ERROR_PARSING_POST = "Error parsing POST request";

  private final String endpointApiKey;

  /**
   * One service per route, built from the logs directory and the suite provider; both the GET and
   * POST branches go through it.
   */
  private SelfTestService selfTestService;

  public SelfTestRoute(String endpointApiKey, String internalLogsDir, SelfTestSuiteProvider suiteProvider) {
    this.endpointApiKey = endpointApiKey;
    selfTestService = new SelfTestService(internalLogsDir, suiteProvider);
  }

  private boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
    // The configured key is checked first, because an empty key would otherwise match a request
    // carrying an empty header; with no key set, every request gets 500.
    if (Strings.isNullOrEmpty(this.endpointApiKey)) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.setContentType("text/html");
      writeResponse(response, SelfTestConstants.API_KEY_NOT_SET);
      LOG.info(SelfTestConstants.API_KEY_NOT_SET);
      return false;
    }

    String requestApiKey = request.getHeader(SelfTestConstants.AUTHORIZATION_HEADER);
    // Calling equals on the configured key also covers a missing header, since equals(null) is
    // false.
    if (!this.endpointApiKey.equals(requestApiKey)) {
      // Missing header is unauthorized, a wrong key is forbidden
      response.setStatus(null == requestApiKey ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_FORBIDDEN);
      response.setContentType("text/html");
      writeResponse(response, SelfTestConstants.API_KEY_INCORRECT);
      LOG.info(SelfTestConstants.API_KEY_INCORRECT);
      return false;
    }

    return true;
  }

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    if (!authenticate(request, response)) {
      return;
    }

    // Upper-casing lets a lowercase method such as "get" reach the same branch.
    String method = request.getMethod().toUpperCase();
    switch (method) {
      case "GET":
        String pathInfo = Strings.nullToEmpty(request.getPathInfo());
        String suite = getSuiteFromPathInfo(pathInfo);
        handleGet(response, suite);
        break;
      case "POST":
        handlePost(request, response);
        break;
      default:
        String errorMessage = "Request Method " + SelfTestLogUtils.sanitizeUserInput(method) + " is not supported";
        LOG.error(errorMessage);
        // Any other method, such as PUT or DELETE, gets 405 with the sanitized method name echoed
        // in the body.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        writeResponse(response, errorMessage);
    }
  }

  private void handleGet(HttpServletResponse response, String suite) {
    LOG.info("Getting suite '{}' status", SelfTestLogUtils.sanitizeUserInput(suite));

    // The service alone decides what an unknown suite name yields; this method answers 200
    // whatever status the result carries.
    SuiteResultsResponse selfTestResponse = selfTestService.getSuiteResults(suite);

    LOG.info("Suite '{}' status = {}", SelfTestLogUtils.sanitizeUserInput(suite), selfTestResponse.getStatus());
    writeJsonResponse(response, HttpServletResponse.SC_OK, selfTestResponse);
  }

  private void handlePost(HttpServletRequest request, HttpServletResponse response) {
    String requestBody;
    try {
      // The whole body is read into a string before parsing, so it can be logged and echoed in
      // error messages.
      requestBody = CharStreams.toString(request.getReader());
    } catch (IOException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      writeResponse(response, ERROR_PARSING_POST + "\n" + e.getMessage());
      LOG.error(ERROR_PARSING_POST,  e);
      return;
    }

    LOG.debug("Handling POST request: {}", requestBody);

    List<MetadataRoute.SuiteInfo> suites;
    try {
      // Gson returns null for an empty body or a literal null, and throws JsonParseException or a
      // subclass for malformed JSON or for a value that is not a list of suite objects.
      suites = GSON.fromJson(requestBody, SUITE_INFO_LIST_TYPE);
    } catch (JsonParseException e) {
      writeRequestParseExceptionResponse(response, requestBody, e);
      return;
    }

    // An empty body answers 404 and "[]" answers 400, so only a non-empty list reaches the
    // service.
    if (suites == null) {
      writeNullSuiteResponse(response, requestBody);
      return;
    } else if (suites.isEmpty()) {
      writeEmptySuiteResponse(response, requestBody);
      return;
    }

    SuitesKickOffResponse selfTestResponse = selfTestService.runSuites(suites);
    writeJsonResponse(response, HttpServletResponse.SC_ACCEPTED, selfTestResponse);
  }

  private void writeRequestParseExceptionResponse(HttpServletResponse response,
                                                                        String requestBody, JsonParseException e) {
    // Gson's message is appended after the echoed body so the caller can see why parsing failed.
    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    response.setContentType("text/html");
    String message = "Cannot parse POST body due to invalid JSON: \"" + requestBody + "\"";
    writeResponse(response, message + "\n" + e.getMessage());
    LOG.error(message, e);
  }

  private void writeEmptySuiteResponse(HttpServletResponse response, String requestBody) {
    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    response.setContentType("text/html");
    String message = "No suites were provided for request: \"" + requestBody + "\"";
    writeResponse(response, message);
    LOG.error(message);
  }

  private void writeNullSuiteResponse(HttpServletResponse response, String requestBody) {
    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    response.setContentType("text/html");
    String message = "No suites found for request: \"" + requestBody + "\"";
    writeResponse(response, message);
    LOG.error(message);
  }

  /**
   * Strips one leading slash and keeps the first segment: "/smoke/details" gives "smoke", "smoke"
   * gives "smoke", and an empty path gives an empty name.
   */
  private static String getSuiteFromPathInfo(String pathInfo) {
    String pathInfoSubString = pathInfo;

    if (pathInfo.startsWith("/")) {
      pathInfoSubString = pathInfo.substring(1);
    }

    String [] pathParts = pathInfoSubString.split("/");
    return pathParts[0];
  }

  /**
   * Sets the content type and status before writing the body, since a servlet ignores header
   * changes once the response is committed.
   */
  private void writeJsonResponse(HttpServletResponse response, int statusCode,
                                Object selfTestResponse) {
    response.setContentType("application/json");
    response.setStatus(statusCode);
    Route.writeResponse(response, GSON.toJson(selfTestResponse));
  }
}
