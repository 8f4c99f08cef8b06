// Stand-in for the host platform's importer of plug-in types.
package com.torneno.type.config.pojo;

import com.torneno.services.ServiceContext;

public class PojoTypeImporter {
  public PojoTypeImporter(ServiceContext serviceContext) {
  }
}
