// Stand-in for the host platform's datatype, as host data gives it.
package com.torneno.suiteapi.type;

import com.torneno.type.AppianTypeLong;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class Datatype extends DatatypeProperties {
  private String name;
  private String namespace;
  private boolean isGlobal;
  private boolean isRecordType;
  private boolean isUnionType;
  private String objectTypeFilter;
  /** A type with attributes only, and simple content. */
  private boolean attributeOnly;
  private boolean pluginDefined;
  private boolean deactivated;

  /** A new global complex type, for an import. */
  public Datatype(Long id, QName qualifiedName) {
    this.id = id;
    this.name = qualifiedName.getLocalPart();
    this.namespace = qualifiedName.getNamespaceURI();
    this.isGlobal = true;
    this.isRecordType = true;
    this.objectTypeFilter = "datatype";
  }

  public static Long[] getIds(Datatype[] datatypes) {
    Long[] ids = new Long[datatypes.length];
    for (int i = 0; i < datatypes.length; i++) {
      ids[i] = datatypes[i].getId();
    }
    return ids;
  }

  public String getName() {
    return name;
  }

  public QName getQualifiedName() {
    return new QName(namespace, name);
  }

  public NamedTypedValue[] getInstanceProperties() {
    return new NamedTypedValue[] {new NamedTypedValue(attributeOnly ? "@attributes" : "value")};
  }

  public boolean isPluginDefined() {
    return pluginDefined;
  }

  public boolean isActive() {
    return !deactivated;
  }

  public void setActive(boolean active) {
    deactivated = !active;
  }

  /** The properties that a query's criteria read. */
  public Map<String, Object> getObjectProperties() {
    Map<String, Object> properties = new HashMap<>();
    properties.put("typeId", AppianTypeLong.DATATYPE);
    properties.put("isGlobal", isGlobal);
    properties.put("ns", namespace);
    properties.put("objectTypeFilter", objectTypeFilter);
    properties.put("isRecordType", isRecordType);
    properties.put("isUnionType", isUnionType);
    return properties;
  }
}
