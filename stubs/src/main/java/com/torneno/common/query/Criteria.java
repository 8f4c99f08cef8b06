// Stand-in for the host platform's query criteria.
package com.torneno.common.query;

import java.util.Map;

public interface Criteria {
  /** True when an object of these properties meets the criteria. */
  boolean matches(Map<String, Object> properties);
}
