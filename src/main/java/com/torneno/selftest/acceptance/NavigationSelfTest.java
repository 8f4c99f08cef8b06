/*
 * Checks that a freshly created user, optionally promoted to admin, can log in and fetch one
 * configured URL, reporting PASS, FAIL, SKIP or ERROR with data points explaining the outcome.
 * beforeTest creates the user and stores its credentials in a field that runSelfTest reads and
 * afterTest uses to deactivate the user, so the three must run in that order on the same instance.
 * runSelfTest logs in through a client built for the run, skips "/tempo" URLs the user cannot
 * reach, and hands the request to navigateToUrl, which judges the response by status code and body
 * text.
 */
package com.torneno.selftest.acceptance;

import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.selftest.utilities.AppianClient;
import com.torneno.selftest.utilities.AppianClientException;
import com.torneno.selftest.utilities.AppianClientFactory;
import com.torneno.selftest.utilities.SelfTestUserService;
import com.torneno.selftest.utilities.UserCredentials;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class NavigationSelfTest extends SelfTest {

    private static final String TEST_NAME = "Navigation Test";
    private static final String JIRA_TEST_CASE = "AN-147988";

    private final AppianClientFactory appianClientFactory;
    private final SelfTestUserService selfTestUserService;
    private final String navigationUrl;
    private final boolean adminFlag;

    /**
     * Set in beforeTest and read by the later phases; null when createUser returned no user.
     */
    private UserCredentials credentials;

    /**
     * Keys logged to the run context to explain each outcome; HTTP_STATUS_CODE is logged with the
     * received code as its value.
     */
    enum DataPoint {
        NULL_CREDENTIALS,
        HTTP_STATUS_CODE,
        SAIL_ERROR,
        NAVIGATION_FAILED,
        IOEXCEPTION_OCCURRED,
        CANNOT_ACCESS_TEMPO
    }

    NavigationSelfTest(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService,
            String navigationUrl,
            boolean adminFlag
    ) {
        // The URL is part of the test name, so instances for different URLs are told apart, e.g.
        // "Navigation Test - /tempo/news".
        super(TEST_NAME + " - " + navigationUrl, JIRA_TEST_CASE);
        this.appianClientFactory = appianClientFactory;
        this.selfTestUserService = selfTestUserService;
        this.navigationUrl = navigationUrl;
        this.adminFlag = adminFlag;
    }

    @Override
    public void beforeTest() {
        credentials = selfTestUserService.createUser();
        // A null from createUser skips promotion and leaves credentials null, which runSelfTest
        // reports as NULL_CREDENTIALS.
        if (adminFlag && credentials != null) {
            selfTestUserService.promoteToAdminUser(credentials.getUsername());
        }
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        if (credentials == null) {
            context.logDataPoint(DataPoint.NULL_CREDENTIALS);
            return SelfTestStatus.FAIL;
        }
        // The client is closed on every exit from this block, including the SKIP return.
        try (AppianClient client = appianClientFactory.buildAppianClient(context)) {
            client.login(credentials);
            // The access check runs after login and only for paths starting with "/tempo":
            // "/tempo/news" is checked, "/suite/x" is not; lacking access gives SKIP rather than
            // FAIL.
            if (navigationUrl.startsWith("/tempo") && !selfTestUserService.canUserAccessTempo(credentials.getUsername())) {
                context.logDataPoint(DataPoint.CANNOT_ACCESS_TEMPO);
                LOG.info("User does not have access to /tempo on this site. Skipping test.");
                return SelfTestStatus.SKIP;
            }
            return navigateToUrl(client, context);
        } catch (AppianClientException e) {
            // Client failures during login or navigation map to ERROR, kept apart from the FAIL
            // results of a bad response.
            context.logException(e);
            LOG.error("NavigationSelfTest failed with exception", e);
            return SelfTestStatus.ERROR;
        }
    }

    @Override
    public void afterTest() {
        // Guarded so a run whose user creation failed does not try to deactivate a missing user.
        if (credentials != null) {
            selfTestUserService.deactivateUser(credentials.getUsername());
        }
    }

    private SelfTestStatus navigateToUrl(AppianClient client, SelfTestRunContext context) throws AppianClientException {
        // The response is closed by this try, so an IOException from reading the body or from
        // closing lands in the catch below.
        try (CloseableHttpResponse response = client.get(navigationUrl)) {
            int statusCode = response.getStatusLine().getStatusCode();
            // Any code other than 200 fails, e.g. a 302 redirect logs NAVIGATION_FAILED plus
            // HTTP_STATUS_CODE 302.
            if (statusCode != HttpStatus.SC_OK) {
                context.logDataPoint(DataPoint.NAVIGATION_FAILED);
                context.logDataPoint(DataPoint.HTTP_STATUS_CODE, statusCode);
                return SelfTestStatus.FAIL;
            }
            // A 200 response can still carry an error page, so the body is scanned for the
            // forbidden text.
            String responseBody = EntityUtils.toString(response.getEntity());
            if (responseBody.contains("Error 403 - Forbidden")) {
                context.logDataPoint(DataPoint.NAVIGATION_FAILED);
                context.logDataPoint(DataPoint.SAIL_ERROR);
                return SelfTestStatus.FAIL;
            }
        } catch (IOException e) {
            context.logException(e);
            LOG.error("Navigation to URL failed", e);
            context.logDataPoint(DataPoint.NAVIGATION_FAILED);
            context.logDataPoint(DataPoint.IOEXCEPTION_OCCURRED);
            return SelfTestStatus.ERROR;
        }
        // Reached only when the status was 200 and the body held no forbidden text.
        return SelfTestStatus.PASS;
    }
}
