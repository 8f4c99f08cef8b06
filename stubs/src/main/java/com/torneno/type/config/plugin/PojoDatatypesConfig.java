// Stand-in for the host platform's registry of plug-in defined datatypes.
package com.torneno.type.config.plugin;

import com.torneno.tracing.SafeTracer;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.config.pojo.PojoTypeImporter;

import javax.xml.namespace.QName;

public class PojoDatatypesConfig {

  public PojoDatatypesConfig(PojoTypeImporter pojoTypeImporter, SafeTracer tracer) {
  }

  /** The plug-in key of a plug-in defined type, else null. */
  public String getKey(QName qualifiedName) {
    return ExtendedTypeService.findType(qualifiedName)
        .filter(type -> type.isPluginDefined())
        .map(type -> "plugin:" + type.getName())
        .orElse(null);
  }
}
