/*
 * Runs the acceptance suites through the shared host endpoint and checks their statuses and data
 * points. It also uses runDirectly to run single tests in-process, with beans taken from the
 * host's context and, in one case, an overridden user service. The site-crawl test uses
 * withHostData to add a missing site for one run, and the host data is put back afterwards.
 */
package com.torneno.selftest.acceptance;

import static com.torneno.selftest.SelfTestHostClient.dataPoint;
import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.runDirectly;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static com.torneno.selftest.SelfTestHostClient.withHostData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.torneno.selftest.SelfTestHostClient;
import com.torneno.selftest.utilities.AppianClientFactory;
import com.torneno.selftest.utilities.SelfTestUserService;
import com.torneno.selftest.utilities.UserCredentials;
import com.torneno.suiteapi.personalization.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class AcceptanceSuitesTest {
  private static ApplicationContext context;

  @BeforeAll
  static void startProgram() throws Exception {
    // The context is kept so that the direct runs can take the client factory and the user
    // services from it.
    context = SelfTestHostClient.start();
  }

  @Test
  void loginSuitePasses() throws Exception {
    assertEquals(Arrays.asList("PASS"), statuses(run("basicUserLogin-acceptance", 60)));
  }

  @Test
  void navigationSuitesPass() throws Exception {
    for (String suite : new String[] {"tempoNavigation-acceptance", "designNavigation-acceptance",
        "adminNavigation-acceptance"}) {
      assertEquals(Arrays.asList("PASS"), statuses(run(suite, 60)), suite);
    }
  }

  @Test
  void loginTestDeactivatesItsUserAfterwards() {
    List<UserCredentials> created = new ArrayList<>();
    SelfTestUserService users = context.getBean(SelfTestUserService.class);
    // The overrides delegate to the real service. createUser records each user and returns the
    // first one, so the test can check that user after the run.
    SelfTestUserService recordingUsers = new SelfTestUserService(context.getBean(UserService.class), null, null, null, null) {
      @Override
      public UserCredentials createUser() {
        created.add(users.createUser());
        return created.get(0);
      }

      @Override
      public void deactivateUser(String username) {
        // Before each deactivation, the test checks that the user is still active.
        assertNotNull(UserService.findActiveUser(username));
        users.deactivateUser(username);
      }
    };
    List<String> keys = runDirectly(new UserLoginSelfTest(context.getBean(AppianClientFactory.class), recordingUsers));
    assertEquals(Arrays.asList("PASS"), keys);
    // After the run the created user is no longer active, so the test deactivated the user it
    // signed in with.
    assertNull(UserService.findActiveUser(created.get(0).getUsername()));
  }

  @Test
  void adminPageOpenedByPlainUserFails() {
    List<String> keys = runDirectly(new NavigationSelfTest(context.getBean(AppianClientFactory.class),
        context.getBean(SelfTestUserService.class), "/admin", false));
    // The keys come out in the order they were logged: the two data points, then the test's
    // status.
    assertEquals(Arrays.asList("NAVIGATION_FAILED", "SAIL_ERROR", "FAIL"), keys);
  }

  @Test
  void siteCrawlPassesWhenEverySiteAnswersAndFailsOnAMissingOne() throws Exception {
    // The default host data has three sites. Adding a "gone" site that has no page makes the crawl
    // fail with 3 OK answers and 1 not found. These counts are read from the last run after the
    // host data has been restored.
    assertEquals(Arrays.asList("PASS"), statuses(run("sitesCrawler", 60)));
    assertEquals("3", dataPoint("sitesCrawler", "SITES_COUNT"));
    List<String> missing = withHostData(data -> {
      JsonObject site = new JsonObject();
      site.addProperty("primaryText", "Gone");
      site.addProperty("siteUrlStub", "gone");
      data.getAsJsonArray("navigation").add(site);
    }, () -> statuses(run("sitesCrawler", 60)));
    assertEquals(Arrays.asList("FAIL"), missing);
    assertEquals("3", dataPoint("sitesCrawler", "SITE_HTTP_OK"));
    assertEquals("1", dataPoint("sitesCrawler", "SITE_HTTP_NOT_FOUND"));
  }
}
