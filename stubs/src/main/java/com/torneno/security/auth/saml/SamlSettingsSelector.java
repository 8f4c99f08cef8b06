// Stand-in for the host platform's SAML settings: none are configured, so no user needs SAML.
package com.torneno.security.auth.saml;

import java.util.Optional;

public class SamlSettingsSelector {
  public Optional<Object> selectSettingsForUser(String username) {
    return Optional.empty();
  }
}
