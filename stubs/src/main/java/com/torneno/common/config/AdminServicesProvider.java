// Stand-in for the host platform: the services that run with administrator rights.
package com.torneno.common.config;

import com.torneno.suiteapi.content.ContentService;

public class AdminServicesProvider {
  private final ContentService contentService = new ContentService();

  public ContentService contentService() {
    return contentService;
  }
}
