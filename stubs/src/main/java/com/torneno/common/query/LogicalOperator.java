// Stand-in for the host platform's query operators.
package com.torneno.common.query;

public enum LogicalOperator {
  AND,
  OR
}
