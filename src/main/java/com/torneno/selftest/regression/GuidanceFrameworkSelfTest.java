/*
 * Measures a design guidance replication that starts from an emptied sink. beforeTest installs a
 * feature toggle configuration with the search server disabled and runs one replication as admin.
 * runSelfTest then calls deleteAll on the sink, replicates again as admin, and logs the total time
 * and the bulk-loaded object count for the design guidance sink. afterTest reinstalls the
 * configuration saved by beforeTest, which originalFtc carries between the two calls.
 */
package com.torneno.selftest.regression;

import com.appian.dl.replicator.ReplicationResult;
import com.appian.dl.replicator.SourceSinkKeyPair;
import com.appian.dl.replicator.stats.ReplicationBulkLoadStats;
import com.appian.dl.replicator.stats.ReplicationStats;
import com.torneno.designguidance.DesignGuidanceSink;
import com.torneno.ix.analysis.IaReplicator;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * A self-test measuring the replication performance of the design guidance
 * framework after its sink has been emptied.
 */
public class GuidanceFrameworkSelfTest extends SelfTest {
    private static final String TEST_NAME = "Design Guidance Framework Performance Test";
    private static final String JIRA_TEST_CASE = "AN-155677";

    private final DesignGuidanceSink designGuidanceSink;
    private final IaReplicator iaReplicator;
    /**
     * Set by beforeTest and read by afterTest, so restoring the original configuration depends on
     * beforeTest having run first.
     */
    private FeatureToggleConfiguration originalFtc;

    @Override
    public void beforeTest() {
        // The anonymous subclass overrides only isSearchServerEnabled. Every other toggle answers
        // with FeatureToggleConfiguration's own behaviour, not the values of the saved instance.
        originalFtc = completeOverride(
                new FeatureToggleConfiguration() {
                    @Override
                    public boolean isSearchServerEnabled() {
                        // search server is disabled for the duration of the test
                        return false;
                    }
                });

        // initial replication before the measured run
        SpringSecurityContextHelper.runAsAdmin((Callable<ReplicationResult>) iaReplicator::replicate);
    }

    @Override
    public void afterTest() {
        completeOverride(originalFtc);
    }

    enum Keys {
        SETUP_FINISHED, SINK_EMPTIED, MAIN_REPLICATION_FINISHED, REPLICATION_TIME, NUMBER_OF_BULK_LOADED_OBJECTS
    }

    public GuidanceFrameworkSelfTest(
            DesignGuidanceSink designGuidanceSink,
            IaReplicator iaReplicator) {
        super(TEST_NAME, JIRA_TEST_CASE);
        this.designGuidanceSink = designGuidanceSink;
        this.iaReplicator = iaReplicator;
    }

    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        context.logDataPoint(Keys.SETUP_FINISHED);

        // Emptying the sink here means the replication below has to reload the design guidance
        // data into it.
        SpringSecurityContextHelper.runAsAdmin((Runnable) designGuidanceSink::deleteAll);
        context.logDataPoint(Keys.SINK_EMPTIED);

        ReplicationResult replicationResult = SpringSecurityContextHelper.runAsAdmin((Callable<ReplicationResult>) iaReplicator::replicate);
        context.logDataPoint(Keys.MAIN_REPLICATION_FINISHED);
        // A null result is the only FAIL case; once a result exists the test passes and only
        // records its measurements.
        if (replicationResult == null) return SelfTestStatus.FAIL;

        // only the design guidance sink is counted
        List<Map.Entry<SourceSinkKeyPair, ReplicationStats>> designGuidanceEntries = replicationResult.getStats().entrySet().stream()
                .filter(entry -> "designer-objects-guidance".equals(entry.getKey().getSinkKey()))
                .collect(Collectors.toList());

        int numberOfBulkLoadedObjects = 0;
        // Sums getNumLoaded over the guidance entries that have bulk load stats. For example,
        // entries loading 40 and 60 objects plus one without stats give 100.
        for (Map.Entry<SourceSinkKeyPair, ReplicationStats> designGuidanceEntry: designGuidanceEntries) {
            ReplicationStats replicationStats = designGuidanceEntry.getValue();

            if (replicationStats.getBulkLoadStats().isPresent()) {
                ReplicationBulkLoadStats replicationBulkLoadStats = replicationStats.getBulkLoadStats().get();
                numberOfBulkLoadedObjects += replicationBulkLoadStats.getNumLoaded();
            }
        }

        context.logDataPoint(Keys.REPLICATION_TIME, replicationResult.getTotalTimeMs());
        context.logDataPoint(Keys.NUMBER_OF_BULK_LOADED_OBJECTS, numberOfBulkLoadedObjects);

        return SelfTestStatus.PASS;
    }

    /**
     * Swaps in the given configuration globally and returns the one it replaced. Passing the
     * returned value back in afterTest undoes the swap.
     */
    private FeatureToggleConfiguration completeOverride(FeatureToggleConfiguration hardOverride) {
        FeatureToggleConfiguration original = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
        ConfigurationFactory.setConfiguration(FeatureToggleConfiguration.class, hardOverride);
        return original;
    }
}
