// Stand-in for the host platform: who calls a service.
package com.torneno.services;

public class ServiceContext {
  private final String username;

  ServiceContext(String username) {
    this.username = username;
  }

  @Override
  public String toString() {
    return username;
  }
}
