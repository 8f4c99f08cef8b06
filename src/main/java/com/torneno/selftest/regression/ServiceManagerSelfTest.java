package com.torneno.selftest.regression;

import com.appian.komodo.config.EngineName;
import com.torneno.jsonrpc.JSONArray;
import com.torneno.jsonrpc.JSONObject;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the status of individual nodes of the service manager that display a health check.
 */
public class ServiceManagerSelfTest extends SelfTest {
    private static final Logger LOG = LoggerFactory.getLogger(ServiceManagerSelfTest.class);
    private static final String JIRA_TEST_CASE = "AN-147713";

    private static final String STATUS_RUNNING = "RUNNING";
    private static final String STATUS_DOWN = "DOWN";
    private static final String STATUS_NOT_AVAILABLE = "STATE NOT AVAILABLE";
    private static final String STATUS_SERVICE_MANAGER_UNAUTHORIZED = "SERVICE MANAGER UNAUTHORIZED";
    private static final String STATUS_COULD_NOT_PARSE_JSON_RESPONSE = "COULD NOT PARSE JSON RESPONSE";
    private static final String STATUS_UNEXPECTED_ERROR = "UNEXPECTED ERROR";
    private static final String STATUS_UNEXPECTED_RETURN_CODE = "UNEXPECTED RETURN CODE";
    private static final String STATUS_HTTP_RETURN_CODE_NOT_SET = "HTTP RETURN CODE NOT SET";

    private static final String HOST = "localhost";
    private static final String PORT = "7070";
    /**
     * Built once per class. For example, the credentials "user:pw" would encode to "dXNlcjpwdw==".
     */
    private static final String AUTHORIZATION_HEADER = "Basic " + toBase64("admin:<password>");

    private final CloseableHttpClient client;
    private final String engine;
    private final String engineStatusUrl;

    public ServiceManagerSelfTest(EngineName engine) {
        // The test name and the status URL both come from the engine's topology name. Each
        // instance builds its own HTTP client and keeps it for every run.
        this(engine.getTopologyName(), getEngineStatusUrl(engine.getTopologyName()), HttpClientBuilder.create().build());
    }

    private ServiceManagerSelfTest(String engine, String engineStatusUrl, CloseableHttpClient client) {
        super(String.format("Service Manager Engine Health Check: %s", engine), JIRA_TEST_CASE);
        this.engine = engine;
        this.engineStatusUrl = engineStatusUrl;
        this.client = client;
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        return getEngineHealthCheck();
    }

    private SelfTestStatus getEngineHealthCheck() {
        // This never throws. Every error is turned into a descriptive status string.
        String status = tryGetEngineStatus();
        // Only RUNNING, in any letter case, counts as healthy. Every error string fails this
        // check, so an unreachable engine reports FAIL, not ERROR.
        boolean isEngineHealthy = isEngineStatusHealthy(status);

        String engineHealth = isEngineHealthy ?
            "healthy" :
            "unhealthy";

        LOG.error("Engine {} is {}", engine, engineHealth);
        return isEngineHealthy ?
            SelfTestStatus.PASS :
            SelfTestStatus.FAIL;
    }

    /**
     * Determine if the reported status can be considered healthy
     */
    private boolean isEngineStatusHealthy(String status) {
        return STATUS_RUNNING.equalsIgnoreCase(status);
    }

    /**
     * Try to get the status of the current engine, catching any errors.
     * @return the status of the current engine.
     */
    private String tryGetEngineStatus() {
        try {
            return getEngineStatus();

        } catch (EngineStatusException e) {
            // The message is one of the STATUS_* constants, so the resulting status names both the
            // failing stage and its cause.
            return String.format("%s: %s", e.getMessage(), e.getCause());

        } catch (Exception e) {
            LOG.debug(String.format("Error while getting the status of the engine - %s", engine), e);
            return String.format("%s: %s", STATUS_UNEXPECTED_ERROR, e);
        }
    }

    /**
     * Retrieves the status of the engine.
     */
    @SuppressFBWarnings(
            value = "HTTP_PARAMETER_POLLUTION",
            justification = "There is no user-controlled input concatenated into the url for httpGet")
    private String getEngineStatus() throws IOException, EngineStatusException {
        HttpGet request = new HttpGet(engineStatusUrl);
        request.setHeader("Authorization", AUTHORIZATION_HEADER);

        // Try-with-resources closes each response and releases its connection. The client stays
        // open so later runs can reuse it.
        try (CloseableHttpResponse response = client.execute(request)) {
            return parseEngineStatusResponse(response);
        }
    }

    /**
     * Tries to get the engine status from the HTTP response
     * @param response The response to the call to the status path of this engine
     * @return An indication of the engine state
     */
    private String parseEngineStatusResponse(HttpResponse response) throws EngineStatusException {
        StatusLine statusLine = response.getStatusLine();
        // A missing status line is reported as a status string rather than treated as an error.
        if (statusLine == null) {
            return STATUS_HTTP_RETURN_CODE_NOT_SET;
        }

        int receivedStatusCode = statusLine.getStatusCode();
        if (receivedStatusCode == HttpStatus.SC_OK) {
            return parseOkResponse(response);

        } else if (receivedStatusCode == HttpStatus.SC_UNAUTHORIZED) {
            return STATUS_SERVICE_MANAGER_UNAUTHORIZED;

        } else {
            // For example, a 503 reply becomes "UNEXPECTED RETURN CODE: 503".
            return String.format("%s: %d", STATUS_UNEXPECTED_RETURN_CODE, receivedStatusCode);
        }
    }

    /**
     * Parses the engine state from the response coming from the service manager after an ok response (200).
     * @param response Response from the service manager
     * @return Engine state
     * @throws EngineStatusException if we aren't able to recognize the status of the engine.
     */
    private String parseOkResponse(HttpResponse response) throws EngineStatusException {
        String json;
        try {
            json = readResponse(response);

        } catch (IOException e) {
            throw new EngineStatusException(STATUS_NOT_AVAILABLE, e);
        }

        try {
            return getEngineStateFromResponse(json);

        } catch (ParseException e) {
            // The raw body is added to the message to help show why parsing failed.
            throw new EngineStatusException(STATUS_COULD_NOT_PARSE_JSON_RESPONSE + ": " + json, e);
        }
    }

    /**
     * Gets the engine state from the service manager json response. Distinguishes between the response for a
     * single engine and for a topology
     * @param jsonResponse JSON response from the service manager
     * @return Engine status
     * @throws ParseException If there is an error parsing the JSON
     */
    private String getEngineStateFromResponse(String jsonResponse) throws ParseException {

        // The response from the topology returns an array, while the return from an engine directly returns a statuses
        // object. Respectively, these should both start with an open bracket "[" or open curly bracket "{"
        if (jsonResponse.charAt(0) == '{') {
            // An empty body makes charAt(0) throw an index exception rather than a ParseException.
            // tryGetEngineStatus then reports that as UNEXPECTED ERROR.
            return getEngineStateFromResponse(new JSONObject(jsonResponse));
        } else {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            // A set is enough here, because only whether RUNNING and DOWN are present is checked,
            // not how many nodes report each.
            Set<String> engineStatuses = new HashSet<>();

            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                engineStatuses.add(getEngineStateFromResponse(jsonArray.getJSONObject(i)));
            }

            // Only report RUNNING if all the returned nodes are running
            boolean allEnginesRunning =
                    engineStatuses.contains(STATUS_RUNNING) &&
                            !engineStatuses.contains(STATUS_DOWN);

            // For example, {RUNNING, DOWN} gives DOWN, {RUNNING, STARTING} gives RUNNING, and an
            // empty array gives DOWN.
            return allEnginesRunning ? STATUS_RUNNING : STATUS_DOWN;
        }
    }

    /**
     * Gets the engine state from the engines object
     */
    private String getEngineStateFromResponse(JSONObject response) {
        // Every node object must contain an engineState field.
        return response.getString("engineState");
    }

    private String readResponse(HttpResponse response) throws IOException {
        return IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
    }

    private static String getEngineStatusUrl(String engine) {
        return String.format("http://%s:%s/engines/%s/status", HOST, PORT, engine);
    }

    private static String toBase64(String credentials) {
        byte[] bytes = credentials.getBytes(StandardCharsets.UTF_8);
        byte[] encodedBytes = Base64.getEncoder().encode(bytes);
        return new String(encodedBytes, StandardCharsets.UTF_8);
    }

    private static class EngineStatusException extends Exception {
        EngineStatusException(String status, Throwable cause) {
            super(status, cause);
        }
    }
}
