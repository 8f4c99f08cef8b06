// Stand-in for the host platform's feature toggles, read from Java system properties.
package com.torneno.suite.cfg;

public class FeatureToggleConfiguration {

  /** Setting "selftest.endpointEnabled"; off unless set to true. */
  public boolean isSelfTestEndPointEnabled() {
    return Boolean.getBoolean("selftest.endpointEnabled");
  }

  public boolean isSearchServerEnabled() {
    return true;
  }
}
