// Stand-in for the host platform's service contexts.
package com.torneno.services;

public final class ServiceContextFactory {
  private ServiceContextFactory() {
  }

  public static ServiceContext getAdministratorServiceContext() {
    return new ServiceContext();
  }
}
