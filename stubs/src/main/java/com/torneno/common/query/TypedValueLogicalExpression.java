// Stand-in for the host platform: criteria joined with AND or OR.
package com.torneno.common.query;

import java.util.List;
import java.util.Map;

public class TypedValueLogicalExpression implements Criteria {
  private final LogicalOperator operator;
  private final List<? extends Criteria> conditions;

  public TypedValueLogicalExpression(LogicalOperator operator, List<? extends Criteria> conditions) {
    this.operator = operator;
    this.conditions = conditions;
  }

  @Override
  public boolean matches(Map<String, Object> properties) {
    return operator == LogicalOperator.AND
        ? conditions.stream().allMatch(condition -> condition.matches(properties))
        : conditions.stream().anyMatch(condition -> condition.matches(properties));
  }
}
