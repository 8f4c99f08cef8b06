/*
 * Registers named self-test suites as Spring beans, each wrapping one or more tests in a
 * SelfTestListSuite. The imported configurations provide the services, clients and helpers that
 * the bean methods receive as parameters. Several suites build their own administrator
 * ServiceContext. The datatypeSelfTestHelper bean is shared by the XSD import suite and the
 * export-delete-import suite, and Spring injects it into both by type.
 */
package com.torneno.selftest.regression;

import com.appian.komodo.config.EngineName;
import com.torneno.common.config.AdminServicesProvider;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.DesignGuidanceSink;
import com.torneno.designguidance.DesignGuidanceSpringConfig;
import com.torneno.ix.analysis.IaReplicator;
import com.torneno.ix.spring.IxSpringConfig;
import com.torneno.object.action.ObjectActionSpringConfig;
import com.torneno.object.action.create.ContentCreateHelper;
import com.torneno.object.type.ObjectTypeSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.selftest.api.SelfTestListSuite;
import com.torneno.selftest.api.SelfTestSuite;
import com.torneno.selftest.utilities.AppianClientFactory;
import com.torneno.selftest.utilities.SelfTestLibrariesSpringConfig;
import com.torneno.selftest.utilities.SelfTestUserService;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.ix.ImportExportService;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations must provide every parameter type the bean methods declare. If one
 * is missing, the context fails to start.
 */
@Configuration
@Import({AppianSharedSpringConfig.class, DesignGuidanceSpringConfig.class, IxSpringConfig.class, ObjectActionSpringConfig.class, ObjectTypeSpringConfig.class,
        SelfTestLibrariesSpringConfig.class, TracingSpringConfig.class, TypeSpringConfig.class })
public class RegressionSelfTestsSpringConfig {

    // Builds one health-check test per listed engine, eleven in all. Each test builds its own HTTP
    // client and queries that engine's status path. To cover another engine, add an entry to this
    // list.
    @Bean(value = "serviceManager")
    public SelfTestSuite serviceManagerTestSuite() {
        return new SelfTestListSuite(
                new ServiceManagerSelfTest(EngineName.ANALYTICS),
                new ServiceManagerSelfTest(EngineName.CHANNELS),
                new ServiceManagerSelfTest(EngineName.CONTENT),
                new ServiceManagerSelfTest(EngineName.DOWNLOAD_STATS),
                new ServiceManagerSelfTest(EngineName.EXECUTION),
                new ServiceManagerSelfTest(EngineName.FORUMS),
                new ServiceManagerSelfTest(EngineName.GROUPS),
                new ServiceManagerSelfTest(EngineName.NOTIFICATIONS),
                new ServiceManagerSelfTest(EngineName.NOTIFICATIONS_EMAIL),
                new ServiceManagerSelfTest(EngineName.PORTAL),
                new ServiceManagerSelfTest(EngineName.PROCESS_DESIGN));
    }

    // Builds a suite with a single crawling test. The client factory and user service are taken
    // from the imported self-test library configuration.
    @Bean(value = "sitesCrawler") 
    public SelfTestSuite siteCrawlingSelfTestSuite(
            AppianClientFactory appianClientFactory,
            SelfTestUserService selfTestUserService) {
        return new SelfTestListSuite(
                new SiteCrawlingSelfTest(appianClientFactory, selfTestUserService));
    }

    // Builds five rename tests. Each pairs a content Type with an int that the test passes as the
    // subtype filter when it picks a random existing rule to rename.
    @Bean(value = "ruleRename") 
    public SelfTestSuite contentCreateHelperRuleRenameTestSuite(
            AdminServicesProvider adminServicesProvider, 
            ContentCreateHelper contentCreateHelper) {
        // One content service is fetched and shared by all five tests. Each test's constructor
        // already calls it to look up the rules root folder, so building this bean performs five
        // lookups.
        ContentService contentService = adminServicesProvider.contentService();
        return new SelfTestListSuite(
                new RuleRenameSelfTest(contentService, contentCreateHelper, Type.CONTENT_RULE, 1),
                new RuleRenameSelfTest(contentService, contentCreateHelper, Type.DECISION, 4),
                new RuleRenameSelfTest(contentService, contentCreateHelper, Type.OUTBOUND_INTEGRATION, 5),
                new RuleRenameSelfTest(contentService, contentCreateHelper, Type.QUERY_RULE, 3),
                new RuleRenameSelfTest(contentService, contentCreateHelper, Type.CONTENT_CONSTANT, 0));
    }

    @Bean(value = "xsdImport")
    public SelfTestSuite xsdImportTestSuite(ExtendedTypeService extendedTypeService,
            DatatypeSelfTestHelper datatypeSelfTestHelper) {
        // The administrator context is created here and handed both to the test and to the script
        // context. The two are therefore built for the same identity.
        ServiceContext adminServiceContext = ServiceContextFactory.getAdministratorServiceContext();
        // This suite finishes the script context with build(), while the export-delete-import
        // suite below uses buildTop().
        AppianScriptContext appianScriptContext = AppianScriptContextBuilder.init()
                .serviceContext(adminServiceContext)
                .build();

        // The method reference runAsAdminWithException is handed to the test as a callable runner,
        // so the test decides which of its steps run under the administrator identity.
        return new SelfTestListSuite(
                new XsdImportSelfTest(extendedTypeService, adminServiceContext, appianScriptContext,
                        SpringSecurityContextHelper::runAsAdminWithException,
                        datatypeSelfTestHelper));
    }

    // Differs from the XSD import suite only in the script context build call and in the extra
    // import/export service it passes to its test.
    @Bean(value = "dataTypeExportDeleteThenImport")
    public SelfTestSuite dataTypeExportDeleteThenImportTestSuite(ExtendedTypeService extendedTypeService,
            DatatypeSelfTestHelper datatypeSelfTestHelper,
            ImportExportService importExportService) {
        ServiceContext adminServiceContext = ServiceContextFactory.getAdministratorServiceContext();
        AppianScriptContext appianScriptContext = AppianScriptContextBuilder.init()
                .serviceContext(adminServiceContext)
                .buildTop();

        return new SelfTestListSuite(
                new DataTypeExportDeleteThenImportSelfTest(extendedTypeService, adminServiceContext,
                        appianScriptContext, SpringSecurityContextHelper::runAsAdminWithException,
                        datatypeSelfTestHelper, importExportService));
    }

    // Wraps a single guidance test that receives the design guidance sink and the replicator from
    // the imported configurations.
    @Bean(value = "guidanceFramework") 
    public SelfTestSuite guidanceFrameworkSelfTestSuite(DesignGuidanceSink designGuidanceSink, IaReplicator iaReplicator) {
        return new SelfTestListSuite(new GuidanceFrameworkSelfTest(designGuidanceSink, iaReplicator));
    }

    // Unnamed bean, so the xsdImport and dataTypeExportDeleteThenImport methods above receive it
    // by type. It builds its own administrator context, separate from the ones those suites
    // create.
    @Bean
    public DatatypeSelfTestHelper datatypeSelfTestHelper(SafeTracer tracer, ExtendedTypeService extendedTypeService) {
        ServiceContext adminServiceContext = ServiceContextFactory.getAdministratorServiceContext();
        return new DatatypeSelfTestHelper(tracer, adminServiceContext, extendedTypeService);
    }
}
