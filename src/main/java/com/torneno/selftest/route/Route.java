package com.torneno.selftest.route;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One handler of the self-test endpoint; the status and content type are set before the body is
 * written.
 */
public abstract class Route {
  private static final Logger LOG = LoggerFactory.getLogger(Route.class);

  public abstract void handle(HttpServletRequest request, HttpServletResponse response);

  public static void writeResponse(HttpServletResponse response, String text) {
    try {
      response.getWriter().write(text);
    } catch (IOException e) {
      LOG.error("Could not write the response", e);
    }
  }
}
