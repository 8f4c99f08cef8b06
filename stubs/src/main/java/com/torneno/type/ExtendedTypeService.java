// Stand-in for the host platform's type service: the datatypes of host data, in memory from first use.
package com.torneno.type;

import com.torneno.host.HostData;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.xml.namespace.QName;

public class ExtendedTypeService implements TypeService {
  private static Map<Long, Datatype> types;

  /** The one store of datatypes, by id. */
  public static synchronized Map<Long, Datatype> types() {
    if (types == null) {
      types = new ConcurrentSkipListMap<>();
      HostData.list("datatypes", Datatype[].class).forEach(type -> types.put(type.getId(), type));
    }
    return types;
  }

  public static Optional<Datatype> findType(QName qualifiedName) {
    return types().values().stream().filter(type -> type.getQualifiedName().equals(qualifiedName)).findFirst();
  }

  /** Stores a new type under the next free id. */
  public static synchronized Datatype addType(QName qualifiedName) {
    Datatype type = new Datatype(types().keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1, qualifiedName);
    types().put(type.getId(), type);
    return type;
  }

  @Override
  public Datatype getType(Long id) {
    return types().get(id);
  }

  /** One code an id: 1 when the type was active and is deactivated now, else 0. */
  public ResultList deactivateTypes(Long[] ids) {
    Integer[] codes = new Integer[ids.length];
    for (int i = 0; i < ids.length; i++) {
      Datatype type = types().get(ids[i]);
      codes[i] = type != null && type.isActive() ? 1 : 0;
      if (type != null) {
        type.setActive(false);
      }
    }
    return new ResultList(codes);
  }
}
