/*
 * Rejects every request by answering with status 403, an HTML content type and the fixed body
 * "Forbidden", whatever the request holds.
 */
package com.torneno.selftest.route;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForbiddenRoute extends Route {

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    response.setContentType("text/html");
    writeResponse(response, "Forbidden");
  }
}
