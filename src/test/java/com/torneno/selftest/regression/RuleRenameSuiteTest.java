/*
 * Checks the ruleRename suite in two ways. First, through the running host: five results must
 * pass, and each rule listed in the host data must end with its listed name as the current
 * version. Second, by running two of the suite's tests directly with runDirectly. That run passes
 * withHostData an edit of the host data together with the runs. The edit drops one rule and strips
 * another rule's description.
 */
package com.torneno.selftest.regression;

import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.runDirectly;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static com.torneno.selftest.SelfTestHostClient.withHostData;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.torneno.common.config.AdminServicesProvider;
import com.torneno.core.expr.portable.Type;
import com.torneno.host.HostData;
import com.torneno.object.action.create.ContentCreateHelper;
import com.torneno.selftest.SelfTestHostClient;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class RuleRenameSuiteTest {
  /**
   * Set by startProgram so that the first test can take the admin services bean from it.
   */
  private static ApplicationContext context;

  @BeforeAll
  static void startProgram() throws Exception {
    context = SelfTestHostClient.start();
  }

  @Test
  void everyRuleTypeIsRenamedThenRestored() throws Exception {
    ContentService contentService = context.getBean(AdminServicesProvider.class).contentService();
    assertEquals(Collections.nCopies(5, "PASS"), statuses(run("ruleRename", 60)));
    for (JsonElement rule : HostData.read().getAsJsonArray("rules")) {
      String uuid = rule.getAsJsonObject().get("uuid").getAsString();
      // The current version's name must equal the name in the host data, so every rule the suite
      // renamed must carry its listed name once the suite is done.
      assertEquals(rule.getAsJsonObject().get("name").getAsString(),
          contentService.getVersion(uuid, ContentConstants.VERSION_CURRENT).getName());
    }
  }

  @Test
  void typeWithoutRulesIsSkippedAndRuleWithoutDescriptionIsRenamed() throws Exception {
    // This is a new ContentService rather than the bean, and it is handed to both direct runs. The
    // last assertion reads the rule name back from this same instance.
    ContentService contentService = new ContentService();
    List<List<String>> keys = withHostData(data -> {
      JsonArray rules = data.getAsJsonArray("rules");
      // After the third rule is removed, the expectations below have the outbound integration test
      // find no rule of its type and skip. The second rule loses its description and must still be
      // found and pass.
      rules.remove(2);
      rules.get(1).getAsJsonObject().remove("description");
    }, () -> Arrays.asList(
        runDirectly(new RuleRenameSelfTest(contentService, new ContentCreateHelper(), Type.OUTBOUND_INTEGRATION, 5)),
        runDirectly(new RuleRenameSelfTest(contentService, new ContentCreateHelper(), Type.DECISION, 4))));
    // Each runDirectly result is a list of strings, and each list is compared as a whole, in
    // order.
    assertEquals(Arrays.asList("NO_RULES_OF_TYPE_FOUND", "SKIP"), keys.get(0));
    assertEquals(Arrays.asList("RULE_FOUND", "PASS"), keys.get(1));
    // After the direct runs, the current version of rule-102 in the shared ContentService must be
    // named approvalDecision.
    assertEquals("approvalDecision", contentService.getVersion("rule-102", ContentConstants.VERSION_CURRENT).getName());
  }
}
