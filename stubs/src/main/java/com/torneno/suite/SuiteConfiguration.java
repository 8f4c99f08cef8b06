// Stand-in for the host platform's server settings, read from Java system properties.
package com.torneno.suite;

import com.google.common.net.HostAndPort;

public class SuiteConfiguration {

  /** Setting "selftest.serverAndPort", the server that the OpenAPI text names. */
  public String getServerAndPort() {
    return System.getProperty("selftest.serverAndPort", "localhost:8080");
  }

  /** Setting "selftest.internalLogs", the folder of the CSV logs and the comparison history. */
  public String getAeInternalLogs() {
    return System.getProperty("selftest.internalLogs", "logs");
  }

  /** Setting "selftest.contextPath". */
  public String getContextPath() {
    return System.getProperty("selftest.contextPath", "suite");
  }

  public HostAndPort getHostAndPort() {
    return HostAndPort.fromString(getServerAndPort());
  }
}
