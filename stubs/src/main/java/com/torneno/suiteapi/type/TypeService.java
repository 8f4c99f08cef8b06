// Stand-in for the host platform's type service.
package com.torneno.suiteapi.type;

public interface TypeService {
  /** Null when no type has this id. */
  Datatype getType(Long id);
}
