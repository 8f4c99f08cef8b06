// Stand-in for the host platform's import: reads an export zip and brings its datatypes back.
package com.torneno.suiteapi.ix;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImportExportService {

  /** A type whose name stands is made active again; a new name makes a new type. */
  public ImportResults importPackage(InputStream inputStream) throws IOException {
    ImportResults results = new ImportResults();
    ZipInputStream zip = new ZipInputStream(inputStream);
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
      Datatype imported;
      try {
        imported = new Gson().fromJson(new InputStreamReader(zip, StandardCharsets.UTF_8), Datatype.class);
      } catch (JsonParseException e) {
        results.failedObjects.add(entry.getName());
        continue;
      }
      String name = imported.getQualifiedName().toString();
      Optional<Datatype> existing = ExtendedTypeService.findType(imported.getQualifiedName());
      if (!existing.isPresent()) {
        ExtendedTypeService.addType(imported.getQualifiedName());
        results.createdObjects.add(name);
      } else if (existing.get().isActive()) {
        results.notChangedObjects.add(name);
      } else {
        existing.get().setActive(true);
        results.updatedObjects.add(name);
      }
    }
    return results;
  }
}
