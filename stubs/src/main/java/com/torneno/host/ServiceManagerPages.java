// Stand-in for the host platform's service manager: the state of each node of an engine, from host data.
package com.torneno.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceManagerPages extends HttpServlet {
  private static final Pattern ENGINE_STATUS = Pattern.compile("/engines/([^/]+)/status");

  /** GET /engines/<topology name>/status with Basic credentials: one {"engineState": …} a node. */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String authorization = request.getHeader("Authorization");
    if (authorization == null || !authorization.startsWith("Basic ")) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    Matcher matcher = ENGINE_STATUS.matcher(request.getPathInfo() == null ? "" : request.getPathInfo());
    JsonArray nodes = matcher.matches() ? HostData.read().getAsJsonObject("engines").getAsJsonArray(matcher.group(1)) : null;
    if (nodes == null) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    JsonArray states = new JsonArray();
    for (JsonElement state : nodes) {
      JsonObject node = new JsonObject();
      node.add("engineState", state);
      states.add(node);
    }
    response.setContentType("application/json");
    response.getWriter().write(states.toString());
  }
}
