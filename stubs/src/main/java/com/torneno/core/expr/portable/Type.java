// Stand-in for the host platform's types; here only the rule types that the rename suite names.
package com.torneno.core.expr.portable;

public final class Type<T> {
  public static final Type<Integer> CONTENT_RULE = new Type<>("CONTENT_RULE");
  public static final Type<Integer> DECISION = new Type<>("DECISION");
  public static final Type<Integer> OUTBOUND_INTEGRATION = new Type<>("OUTBOUND_INTEGRATION");
  public static final Type<Integer> QUERY_RULE = new Type<>("QUERY_RULE");
  public static final Type<Integer> CONTENT_CONSTANT = new Type<>("CONTENT_CONSTANT");

  private final String name;

  private Type(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
