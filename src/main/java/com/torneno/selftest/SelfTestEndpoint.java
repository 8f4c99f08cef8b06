/*
 * Dispatches self-test HTTP requests to one of five Route handlers, which are built once in the
 * constructor and shared across all requests. When the endpoint is disabled, every GET and POST
 * goes to the forbidden route. GET requests are matched on the URI with the servlet context path
 * removed: the bare self-test path goes to the not-found route, openapi.yaml and metadata go to
 * their own routes, and any other path goes to the self-test route. POST requests always go to the
 * self-test route.
 */
package com.torneno.selftest;

import com.torneno.selftest.monitoring.SelfTestLogUtils;
import com.torneno.selftest.route.ForbiddenRoute;
import com.torneno.selftest.route.MetadataRoute;
import com.torneno.selftest.route.NotFoundRoute;
import com.torneno.selftest.route.OpenAPIRoute;
import com.torneno.selftest.route.Route;
import com.torneno.selftest.route.SelfTestRoute;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main driver of the self test endpoints.
 */
public class SelfTestEndpoint {
  private static final Logger LOG = LoggerFactory.getLogger(SelfTestEndpoint.class);
  private final Route selfTestRoute;
  private final Route openAPIRoute;
  private final Route metadataRoute;
  private final Route forbiddenRoute;
  private final Route notFoundRoute;
  private final boolean enabled;

  /**
   * Builds the default routes from configuration: the API key, logs value and suite provider go to
   * the self-test route, the server and port to the OpenAPI route, and the suite list to the
   * metadata route.
   */
  public SelfTestEndpoint(
      boolean enabled,
      SelfTestSuiteProvider suiteProvider,
      String endpointApiKey,
      String stepSuitesToRun,
      String serverAndPort,
      String aeInternalLogs) {
    this(enabled,
        new ForbiddenRoute(),
        new SelfTestRoute(endpointApiKey, aeInternalLogs, suiteProvider),
        new OpenAPIRoute(serverAndPort),
        new MetadataRoute(stepSuitesToRun),
        new NotFoundRoute());
  }

  /**
   * Takes the routes directly, so each one can be replaced, for example by a test double.
   */
  SelfTestEndpoint(
      boolean enabled,
      Route forbiddenRoute,
      Route selfTestRoute,
      Route openAPIRoute,
      Route metadataRoute,
      Route notFoundRoute) {
    this.enabled = enabled;
    this.forbiddenRoute = forbiddenRoute;
    this.selfTestRoute = selfTestRoute;
    this.openAPIRoute = openAPIRoute;
    this.metadataRoute = metadataRoute;
    this.notFoundRoute = notFoundRoute;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) {
    if (!enabled) {
      forbiddenRoute.handle(request, response);
      LOG.info("Forbidden Route: Self-Test Endpoint is not enabled");
      return;
    }
    // Removing the context path makes the switch independent of where the application is deployed:
    // with context "/app" and URI "/app/self-test/metadata", the match is on
    // "/self-test/metadata".
    int contextPathLength = request.getContextPath().length();
    String originalRequestUri = request.getRequestURI();
    String requestUri = originalRequestUri.substring(contextPathLength);
    // The raw URI comes from the client, so it is sanitized before being logged; the original URI
    // is logged rather than the stripped one.
    LOG.info("GET '{}' started", SelfTestLogUtils.sanitizeUserInput(originalRequestUri));
    switch (requestUri) {
      // Both spellings of the root path, with and without a trailing slash, go to the not-found
      // route.
      case "/self-test/":
      case "/self-test":
        LOG.info("Routing to NotFoundRoute");
        notFoundRoute.handle(request, response);
        break;
      case "/self-test/openapi.yaml":
        LOG.info("Routing to OpenAPIRoute");
        openAPIRoute.handle(request, response);
        break;
      case "/self-test/metadata":
        LOG.info("Routing to MetadataRoute");
        metadataRoute.handle(request, response);
        break;
      // Every unmatched path falls through to the self-test route, so that route receives unknown
      // paths as well as suite paths.
      default:
        LOG.info("Routing to SelfTestRoute");
        selfTestRoute.handle(request, response);
        break;
    }
    LOG.info("GET '{}' finished", SelfTestLogUtils.sanitizeUserInput(originalRequestUri));
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) {
    if (!enabled) {
      forbiddenRoute.handle(request, response);
      LOG.info("Forbidden Route: Self-Test Endpoint is not enabled");
      return;
    }
    // Sanitized once and reused for both the start and the completion log lines.
    String uri = SelfTestLogUtils.sanitizeUserInput(request.getRequestURI());
    LOG.info("POST '{}' started", uri);
    selfTestRoute.handle(request, response);
    LOG.info("POST '{}' completed", uri);
  }
}
