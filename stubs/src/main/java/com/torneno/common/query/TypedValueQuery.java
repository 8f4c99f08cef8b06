// Stand-in for the host platform's query builder; only the filters on literal values.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;

public final class TypedValueQuery {
  private TypedValueQuery() {
  }

  public static final class TypedValueBuilder {
    private TypedValueBuilder() {
    }

    public static final class FilterOpLiteral {
      private FilterOpLiteral() {
      }

      public static Filter<TypedValue> eq(String field, TypedValue value) {
        return new Filter<>(field, true, value);
      }

      public static Filter<TypedValue> notEquals(String field, TypedValue value) {
        return new Filter<>(field, false, value);
      }
    }
  }
}
