/*
 * Verifies that a newly created user can log in and log out through a client built for the run:
 * beforeTest creates the user, runSelfTest uses the stored credentials, and afterTest deactivates
 * the user. A null from user creation gives FAIL with NULL_CREDENTIALS; a client exception during
 * login or logout gives FAIL with APPIAN_CLIENT_EXCEPTION logged as 1.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLoginSelfTest extends SelfTest {

    private static final Logger LOG = LoggerFactory.getLogger(UserLoginSelfTest.class);

    private static final String JIRA_TEST_CASE = "AN-141642";
    private static final String TEST_IDENTIFIER = "Login Test";

    private final AppianClientFactory appianClientFactory;
    private final SelfTestUserService userService;

    /**
     * Shared by beforeTest, runSelfTest and afterTest; null means creation produced no user.
     */
    private UserCredentials credentials;

    enum DataPoint {
        APPIAN_CLIENT_EXCEPTION,
        NULL_CREDENTIALS
    }

    UserLoginSelfTest(AppianClientFactory appianClientFactory, SelfTestUserService userService) {
        super(TEST_IDENTIFIER, JIRA_TEST_CASE);
        this.appianClientFactory = appianClientFactory;
        this.userService = userService;
    }

    @Override
    public void beforeTest() {
        credentials = userService.createUser();
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        if (credentials == null) {
            context.logDataPoint(DataPoint.NULL_CREDENTIALS);
            return SelfTestStatus.FAIL;
        }
        try (AppianClient client = appianClientFactory.buildAppianClient(context)) {
            // Logout sits in the same try as login, so a failure in either is reported the same
            // way, and the client is closed afterwards.
            client.login(credentials);
            client.logout();
        } catch (AppianClientException e) {
            // Client exceptions map to FAIL here, unlike NavigationSelfTest where they map to
            // ERROR.
            context.logException(e);
            context.logDataPoint(DataPoint.APPIAN_CLIENT_EXCEPTION, 1);
            LOG.error("UserLoginSelfTest failed", e);
            return SelfTestStatus.FAIL;
        }
        return SelfTestStatus.PASS;
    }

    @Override
    public void afterTest() {
        if (credentials != null) {
            userService.deactivateUser(credentials.getUsername());
        }
    }
}
