// Stand-in for the host platform's object selection: the active datatypes whose properties meet the criteria.
package com.torneno.object;

import com.torneno.core.data.Dictionary;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedTypeService;
import com.torneno.common.query.Criteria;

import java.util.HashMap;
import java.util.Map;

public class AppianObjectSelectionSelectorImpl implements AppianObjectSelection {
  private final Criteria criteria;

  public AppianObjectSelectionSelectorImpl(Criteria criteria, SelectContext selectContext, Select[] selects) {
    this.criteria = criteria;
  }

  @Override
  public ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName... properties) {
    return new ResultPage(ExtendedTypeService.types().values().stream()
        .filter(type -> type.isActive() && criteria.matches(type.getObjectProperties()))
        .skip(pagingInfo.getStartIndex() - 1L)
        .limit(pagingInfo.getBatchSize() < 0 ? Long.MAX_VALUE : pagingInfo.getBatchSize())
        .map(type -> toDictionary(type, properties))
        .toArray(Dictionary[]::new));
  }

  private static Dictionary toDictionary(Datatype type, ObjectPropertyName[] properties) {
    Map<String, TypedValue> values = new HashMap<>();
    for (ObjectPropertyName property : properties) {
      switch (property) {
        case ID:
          values.put(property.getKey(), new TypedValue(AppianTypeLong.INTEGER, type.getId()));
          break;
        case NAME:
          values.put(property.getKey(), new TypedValue(AppianTypeLong.STRING, type.getName()));
          break;
        default:
          values.put(property.getKey(), new TypedValue(AppianTypeLong.STRING, type.getQualifiedName().toString()));
      }
    }
    return new Dictionary(values);
  }
}
