/*
 * Self-test that picks a random existing rule of one subtype under the rules root folder and
 * renames it by prefixing "NEW". It then reads back the current stored version and checks the name
 * and description. runSelfTest records the chosen rule and its original name in fields, so
 * afterTest can rename it back. Failures of the rename show up as FAIL with a datapoint. Thrown
 * exceptions are logged, mapped to a datapoint and reported as ERROR.
 */
package com.torneno.selftest.regression;

import com.torneno.core.expr.portable.Type;
import com.torneno.object.action.create.ContentCreateHelper;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.Optional;

public class RuleRenameSelfTest extends SelfTest {
    /**
     * The content type is appended to the name, so the five tests built by the configuration are
     * told apart in reports.
     */
    private static final String TEST_NAME = "Content Create Helper Rule Rename Test: ";
    private static final String JIRA_TEST_CASE = "AN-155739";
    /**
     * Resolved in the constructor and retried at the start of each run while it is still null.
     */
    private Long rulesRootFolder;
    private Type<Integer> contentType;
    private int subType;
    private ContentService contentService;
    private ContentCreateHelper contentCreateHelper;

    /**
     * These two fields are set before the rename and read by afterTest. They are never cleared, so
     * after a run that finds no rule they still hold values from the last run that found one.
     */
    private Content modifiedRule;
    private String originalRuleName;

    /**
     * Each value is recorded through context.logDataPoint to explain why a run ended as it did.
     */
    enum Datapoint {
        RENAME_EQUALS_ORIGINAL_RULE_NAME,
        RENAME_DOES_NOT_EQUAL_EXPECTED_RULE_NAME,
        DESCRIPTION_DOES_NOT_EQUAL_ORIGINAL_DESCRIPTION,
        APPIAN_OBJECT_ACTION_EXCEPTION,
        COULD_NOT_CREATE_RULE_FOLDER,
        NO_RULES_OF_TYPE_FOUND,
        INVALID_CONTENT_EXCEPTION,
        INVALID_VERSION_EXCEPTION,
        INVALID_TYPE_MASK_EXCEPTION,
        PRIVILEGE_EXCEPTION,
        EXCEPTION_OCCURRED,
        RULES_ROOT_FOLDER_NULL,
        RULE_FOUND,
    }

    public RuleRenameSelfTest(ContentService contentService, ContentCreateHelper contentCreateHelper, Type<Integer> contentType, int subType) {
        super(TEST_NAME + contentType, JIRA_TEST_CASE);
        this.contentService = contentService;
        this.contentCreateHelper = contentCreateHelper;
        this.contentType = contentType;
        this.subType = subType;

        // The lookup can give null, for example while content is not yet available at bean
        // creation. runSelfTest and getRandomRuleBySubType handle that case rather than this
        // constructor.
        rulesRootFolder = contentService.getIdByUuid("SYSTEM_RULES_ROOT");
                
    }

    @Override
    public void afterTest() {
        try {
            if(modifiedRule != null && originalRuleName != null) {
                updateRuleName(modifiedRule, originalRuleName);
            }
        } catch(Exception e) {
            LOG.error("Exception Occurred, could not restore original rule name: " + originalRuleName, e);
        }
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        try {            
            if(rulesRootFolder == null) {
                rulesRootFolder = contentService.getIdByUuid("SYSTEM_RULES_ROOT");
            }
            // An empty result covers both a null root folder and no matching rules. Both end as
            // SKIP rather than FAIL.
            Optional<Content> content = getRandomRuleBySubType(subType, context);
            if(content.isPresent()) {
                context.logDataPoint(Datapoint.RULE_FOUND);
                Content rule = content.get();
                modifiedRule = rule;
                // The name must be captured here, before testRuleRename calls setName on the same
                // object. Read afterwards, it would already be the "NEW" name, and afterTest would
                // restore the wrong value.
                originalRuleName = modifiedRule.getName();
                return testRuleRename(context, rule) ? SelfTestStatus.PASS : SelfTestStatus.FAIL;
            } else {
                return SelfTestStatus.SKIP;
            }
        } catch (AppianObjectActionException e) {
            LOG.error("AppianObjectActionException Occurred", e);
            context.logDataPoint(Datapoint.APPIAN_OBJECT_ACTION_EXCEPTION);
        } catch (InvalidContentException e) {
            LOG.error("InvalidContentException Occurred", e);
            context.logDataPoint(Datapoint.INVALID_CONTENT_EXCEPTION);
        } catch (InvalidTypeMaskException e) {
            LOG.error("InvalidTypeMaskException Occurred", e);
            context.logDataPoint(Datapoint.INVALID_TYPE_MASK_EXCEPTION);
        } catch (InvalidVersionException e) {
            LOG.error("InvalidVersionException Occurred", e);
            context.logDataPoint(Datapoint.INVALID_VERSION_EXCEPTION);
        } catch (PrivilegeException e) {
            LOG.error("PrivilegeException Occurred", e);
            context.logDataPoint(Datapoint.PRIVILEGE_EXCEPTION);
        } catch (Exception e) {
            LOG.error("Exception Occurred", e);
            context.logDataPoint(Datapoint.EXCEPTION_OCCURRED);
        } 

        return SelfTestStatus.ERROR;
    }

    /**
     * Returns empty, and logs a datapoint, when the root folder is unknown or the query finds no
     * children. The random pick covers only the results of this one call.
     */
    private Optional<Content> getRandomRuleBySubType(int subType, SelfTestRunContext context) throws InvalidContentException, InvalidTypeMaskException {
        if(rulesRootFolder == null) {
            context.logDataPoint(Datapoint.RULES_ROOT_FOLDER_NULL);
            return Optional.empty();
        }
        // 32 is the rule content type mask
        ContentFilter contentFilter = new ContentFilter(32);
        contentFilter.setSubtype(subType);
        ResultPage resultPage = contentService.getAllChildrenPaging(
                rulesRootFolder, contentFilter, 0, 0, 50, ContentConstants.COLUMN_ID, Constants.SORT_ORDER_ASCENDING);
        Content[] rules = (Content[]) resultPage.getResults();
        if (rules.length > 0) {
            // nextInt(rules.length) gives a uniform index from 0 to length minus 1. For three
            // rules that is 0, 1 or 2.
            return Optional.of(rules[new SecureRandom().nextInt(rules.length)]);
        } else {
            context.logDataPoint(Datapoint.NO_RULES_OF_TYPE_FOUND);    
        }

        return Optional.empty();
    }

    /**
     * Original values are copied first because updateRuleName mutates the rule object. For a rule
     * named "calc", the new name is "NEWcalc". The local originalRuleName shadows the field of the
     * same name.
     */
    private boolean testRuleRename(SelfTestRunContext context, Content rule) throws Exception {
        String uuid = rule.getUuid();
        String originalRuleName = rule.getName();
        String originalDescription = rule.getDescription();
        String newRuleName = "NEW" + rule.getName();

        updateRuleName(rule, newRuleName);

        // Reads the stored current version by UUID, so the checks see what was persisted rather
        // than the in-memory object that was just changed.
        Content readObject = contentService.getVersion(uuid, ContentConstants.VERSION_CURRENT);

        // Checked first so a rename that had no effect gets its own datapoint, separate from a
        // rename to some other name.
        if(originalRuleName.equals(readObject.getName())) {
            context.logDataPoint(Datapoint.RENAME_EQUALS_ORIGINAL_RULE_NAME);
            return false;
        }

        if(!newRuleName.equals(readObject.getName())) {
            context.logDataPoint(Datapoint.RENAME_DOES_NOT_EQUAL_EXPECTED_RULE_NAME);
            return false;
        }

        // A rule without a description must still have none after the rename.
        if(!Objects.equals(originalDescription, readObject.getDescription())) {
            context.logDataPoint(Datapoint.DESCRIPTION_DOES_NOT_EQUAL_ORIGINAL_DESCRIPTION);
            return false;
        }
        return true;
    }

    /**
     * Used both for the rename and for the restore in afterTest. It sets the name on the given
     * object and then creates a new version through the helper, passing null as the second
     * argument.
     */
    private void updateRuleName(Content content, String newRuleName) throws Exception {
        content.setName(newRuleName);
        contentCreateHelper.assertNameAndCreateVersion(content, null, contentService, contentType);
    }

    /**
     * Throws NullPointerException if no run has picked a rule. It reports the held object's
     * current name, which is the "NEW" name after a rename and the original one again after a
     * successful restore.
     */
    public String getRuleName() {
        return modifiedRule.getName();
    }

    public String getOriginalRuleName() {
        return originalRuleName;
    }
}
