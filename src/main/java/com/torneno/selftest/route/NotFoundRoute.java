/*
 * Answers every request with status 404, an HTML content type and the fixed body "Not Found",
 * without reading the request.
 */
package com.torneno.selftest.route;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotFoundRoute extends Route {

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    response.setContentType("text/html");
    writeResponse(response, "Not Found");
  }
}
