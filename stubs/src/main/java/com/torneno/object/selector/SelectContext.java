// Stand-in for the host platform: the context a selection runs in.
package com.torneno.object.selector;

import com.torneno.core.expr.AppianScriptContext;

public class SelectContext {
  public SelectContext(AppianScriptContext appianScriptContext) {
  }
}
