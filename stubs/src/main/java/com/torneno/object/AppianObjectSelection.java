// Stand-in for the host platform's object selection.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;

public interface AppianObjectSelection {
  /** A page of Dictionary objects, one a selected object, holding the named properties. */
  ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName... properties);
}
