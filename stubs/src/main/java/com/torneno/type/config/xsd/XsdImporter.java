// Stand-in for the host platform's XSD importer: each type of the schema becomes a datatype, unless its name already stands.
package com.torneno.type.config.xsd;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;

public class XsdImporter {
  static final String DUPLICATE_DATATYPE_ERROR_CODE = "APNX-2-4045-004";

  public XsdImporter(ExtendedTypeService typeService, ServiceContext serviceContext) {
  }

  /** The two flags do not change what the stand-in does. */
  public InternalImportResult importTypes(XSDSchema schema, boolean validate, boolean overwrite) {
    List<Datatype> newDatatypes = new ArrayList<>();
    List<InternalImportResult.Diagnostic> diagnostics = new ArrayList<>();
    for (XSDTypeDefinition definition : schema.getTypeDefinitions()) {
      QName qualifiedName = new QName(definition.getTargetNamespace(), definition.getName());
      if (ExtendedTypeService.findType(qualifiedName).isPresent()) {
        diagnostics.add(new InternalImportResult.Diagnostic(DUPLICATE_DATATYPE_ERROR_CODE));
      } else {
        newDatatypes.add(ExtendedTypeService.addType(qualifiedName));
      }
    }
    return new InternalImportResult(newDatatypes.toArray(new Datatype[0]),
        diagnostics.toArray(new InternalImportResult.Diagnostic[0]));
  }
}
