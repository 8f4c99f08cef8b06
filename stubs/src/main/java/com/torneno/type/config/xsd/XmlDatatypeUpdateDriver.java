// Stand-in for the host platform's XSD writer: an XML schema that holds the datatype.
package com.torneno.type.config.xsd;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.Datatype;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDConstants;

public final class XmlDatatypeUpdateDriver {
  private XmlDatatypeUpdateDriver() {
  }

  public static XSDSchema getXsd(Datatype datatype, ServiceContext serviceContext) {
    XSDSchema schema = XSDFactory.eINSTANCE.createXSDSchema();
    schema.setSchemaForSchemaQNamePrefix("xsd");
    schema.getQNamePrefixToNamespaceMap().put("xsd", XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001);
    schema.setTargetNamespace(datatype.getQualifiedName().getNamespaceURI());
    XSDComplexTypeDefinition type = XSDFactory.eINSTANCE.createXSDComplexTypeDefinition();
    type.setName(datatype.getName());
    schema.getContents().add(type);
    return schema;
  }
}
