// Stand-in for the host platform's export: a zip with one JSON entry a listed datatype.
package com.torneno.ix.xml;

import com.google.gson.Gson;
import com.torneno.ix.LocalIdMap;
import com.torneno.ix.Type;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XmlZipExportDriver {
  private final String path;
  private final LocalIdMap remaining = new LocalIdMap();

  public XmlZipExportDriver(ServiceContext serviceContext, String path) {
    this.path = path;
  }

  /** The objects still to export. */
  public LocalIdMap getRemaining() {
    return remaining;
  }

  public void runTransport() throws IOException {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
      for (Long id : remaining.get(Type.DATATYPE)) {
        Datatype type = ExtendedTypeService.types().get(id);
        if (type == null) {
          throw new IOException("No datatype " + id);
        }
        zip.putNextEntry(new ZipEntry("datatypes/" + id + ".json"));
        zip.write(new Gson().toJson(type).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    remaining.get(Type.DATATYPE).clear();
  }
}
