// Stand-in for the host web platform's pages: sign-in, sign-out, the news site's navigation, the sites, and tempo, design and admin.
package com.torneno.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torneno.ag.security.PasswordConfig;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserService;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SignInPages extends HttpServlet {
  private static final String CSRF_COOKIE = "__appianCsrfToken";
  private static final String USER_ATTRIBUTE = "user";
  private static final String NEWS_NAVIGATION = "/rest/a/sites/latest/D6JMim/page/news/nav";

  private final PasswordConfig.PasswordHasher hasher = new PasswordConfig().createCurrentPasswordHasher();

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
    User user = signedInUser(request);
    if ("/".equals(path) && "native".equals(request.getParameter("signin"))) {
      Cookie cookie = new Cookie(CSRF_COOKIE, UUID.randomUUID().toString());
      cookie.setPath(request.getContextPath());
      response.addCookie(cookie);
      response.getWriter().write("Sign in");
    } else if ("/rest/a/bootstrap/latest/tempo".equals(path)) {
      response.setStatus(user == null ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_OK);
    } else if ("/logout".equals(path)) {
      HttpSession session = request.getSession(false);
      if (session != null) {
        session.invalidate();
      }
    } else if (NEWS_NAVIGATION.equals(path)) {
      response.setContentType("application/vnd.appian.tv.ui+json");
      response.getWriter().write(newsNavigation().toString());
    } else if (path.startsWith("/sites/")) {
      boolean exists = HostData.read().getAsJsonArray("sites").contains(new JsonPrimitive(path.substring("/sites/".length())));
      response.setStatus(exists ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_FOUND);
    } else if (Arrays.asList("/tempo", "/design", "/admin").contains(path)) {
      if (user == null) {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      } else if (!"/tempo".equals(path) && user.getUserTypeId() != UserProfile.USER_TYPE_SYS_ADMIN) {
        response.getWriter().write("Error 403 - Forbidden");
      } else {
        response.getWriter().write(path.substring(1));
      }
    } else {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
  }

  /** Signs in when the form's token matches the cookie and the password matches the user's hash. */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (!"/auth".equals(request.getPathInfo())) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    String token = request.getParameter("X-APPIAN-CSRF-TOKEN");
    boolean tokenMatches = token != null && request.getCookies() != null && Arrays.stream(request.getCookies())
        .anyMatch(cookie -> CSRF_COOKIE.equals(cookie.getName()) && token.equals(cookie.getValue()));
    User user = UserService.findActiveUser(request.getParameter("un"));
    String password = request.getParameter("pw");
    if (tokenMatches && user != null && password != null && hasher.matches(password.toCharArray(), user.getUserPassword())) {
      request.getSession(true).setAttribute(USER_ATTRIBUTE, user.getUsername());
      response.sendRedirect(request.getContextPath() + "/tempo");
    } else {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
  }

  /** The active user of the session, else null. */
  private static User signedInUser(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    return session == null ? null : UserService.findActiveUser((String) session.getAttribute(USER_ATTRIBUTE));
  }

  private static JsonObject newsNavigation() {
    JsonArray contents = new JsonArray();
    for (JsonElement site : HostData.read().getAsJsonArray("navigation")) {
      JsonObject link = new JsonObject();
      link.addProperty("siteUrlStub", site.getAsJsonObject().get("siteUrlStub").getAsString());
      JsonObject entry = new JsonObject();
      entry.add("primaryText", site.getAsJsonObject().get("primaryText"));
      entry.add("link", link);
      contents.add(entry);
    }
    JsonObject contextWidget = new JsonObject();
    contextWidget.add("contents", contents);
    JsonObject ui = new JsonObject();
    ui.add("contextWidget", contextWidget);
    JsonObject page = new JsonObject();
    page.add("ui", ui);
    return page;
  }
}
