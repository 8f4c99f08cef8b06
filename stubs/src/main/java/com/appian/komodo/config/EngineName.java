// Stand-in for the host platform's engine names; the topology name is the constant in lower case with '-'.
package com.appian.komodo.config;

public enum EngineName {
  ANALYTICS,
  CHANNELS,
  CONTENT,
  DOWNLOAD_STATS,
  EXECUTION,
  FORUMS,
  GROUPS,
  NOTIFICATIONS,
  NOTIFICATIONS_EMAIL,
  PORTAL,
  PROCESS_DESIGN;

  public String getTopologyName() {
    return name().toLowerCase().replace('_', '-');
  }
}
