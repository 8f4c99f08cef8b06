// Stand-in for the host platform: the import service and the replicator as beans.
package com.torneno.ix.spring;

import com.torneno.designguidance.DesignGuidanceSink;
import com.torneno.ix.analysis.IaReplicator;
import com.torneno.suiteapi.ix.ImportExportService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IxSpringConfig {
  @Bean
  public ImportExportService importExportService() {
    return new ImportExportService();
  }

  @Bean
  public IaReplicator iaReplicator(DesignGuidanceSink designGuidanceSink) {
    return new IaReplicator(designGuidanceSink);
  }
}
