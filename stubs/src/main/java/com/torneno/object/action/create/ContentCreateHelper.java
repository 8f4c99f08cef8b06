// Stand-in for the host platform: checks a content object's name, then stores it as the new current version.
package com.torneno.object.action.create;

import com.torneno.core.expr.portable.Type;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;

public class ContentCreateHelper {

  /** A null parentId keeps the content in its folder. */
  public void assertNameAndCreateVersion(Content content, Long parentId, ContentService contentService,
      Type<Integer> type) throws Exception {
    if (content.getName() == null || content.getName().trim().isEmpty()) {
      throw new AppianObjectActionException("A " + type + " needs a name");
    }
    contentService.createVersion(content);
  }
}
