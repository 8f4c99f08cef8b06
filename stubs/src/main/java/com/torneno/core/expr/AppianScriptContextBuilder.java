// Stand-in for the host platform's builder of expression contexts.
package com.torneno.core.expr;

import com.torneno.services.ServiceContext;

public final class AppianScriptContextBuilder {
  private ServiceContext serviceContext;

  private AppianScriptContextBuilder() {
  }

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
    return this;
  }

  public AppianScriptContext build() {
    return new AppianScriptContext(serviceContext);
  }

  /** A context with no parent; the stand-in keeps no parents, so this is build(). */
  public AppianScriptContext buildTop() {
    return build();
  }
}
