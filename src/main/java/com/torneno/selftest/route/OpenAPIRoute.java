/*
 * Serves a bundled OpenAPI YAML document over HTTP, filling in the server URL given at
 * construction and the current self-test version. handle reads the text through
 * getOpenApiFileContent, then writes it with a YAML content type and status 200. A read
 * IOException instead yields a 500 with a short text message and a logged warning.
 */
package com.torneno.selftest.route;

import com.torneno.selftest.SelfTestConstants;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAPIRoute extends Route {

  private static final Logger LOG = LoggerFactory.getLogger(OpenAPIRoute.class);
  /**
   * Must not be null, because String.replace rejects a null replacement.
   */
  private final String serverURL;
  private static final String YAML_CONTENT_TYPE = "text/x-yaml";

  private static final String STEP_OPEN_API_YAML = "openapi.yaml";

  public OpenAPIRoute(String serverUrl) {
    this.serverURL = serverUrl;
  }

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    String apiYaml;
    try {
      apiYaml = getOpenApiFileContent();
    } catch (IOException e) {
      // Status and content type are set before writeResponse, so they are in place when the body
      // goes out.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.setContentType("text/html");
      writeResponse(response, "Error while reading file " + STEP_OPEN_API_YAML);
      // The exception is passed as the throwable argument, so its stack trace is logged with the
      // message.
      LOG.warn(MessageFormat.format("Error while reading file \"{0}\"", STEP_OPEN_API_YAML), e);
      return;
    }

    response.setStatus(HttpServletResponse.SC_OK);
    response.setContentType(YAML_CONTENT_TYPE);
    writeResponse(response, apiYaml);
  }

  @VisibleForTesting
  String getOpenApiFileContent() throws IOException {
    // A relative name, so it resolves in this class's package:
    // com/torneno/selftest/route/openapi.yaml.
    try (InputStream stream = getClass().getResourceAsStream(STEP_OPEN_API_YAML)) {
      // getResourceAsStream returns null when no such resource exists on the classpath.
      if (stream == null) {
        LOG.info("Could not open openapi.yaml \"{}\". File returned null", STEP_OPEN_API_YAML);
        // A missing resource gives an empty 200 reply; only a read failure reaches the 500 branch.
        return "";
      }
      String apiYaml = IOUtils.toString(stream, StandardCharsets.UTF_8);
      // Replaces every placeholder occurrence. The version must stay equal to MetadataRoute's
      // "0.4.0".
      return apiYaml.replace("<server-name>", serverURL).replace("<self-test-version>", SelfTestConstants.CURRENT_STEP_VERSION_NUMBER);
    }
  }
}
