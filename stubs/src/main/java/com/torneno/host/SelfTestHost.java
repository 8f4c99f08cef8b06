// Stand-in for the host web platform: builds the Spring context from the project's configurations and serves it with Jetty.
package com.torneno.host;

import com.torneno.selftest.SelfTestEndpoint;
import com.torneno.selftest.SelfTestFrameworkSpringConfig;
import com.torneno.selftest.acceptance.AcceptanceSelfTestsSpringConfig;
import com.torneno.selftest.comparison.ComparisonSelfTestsSpringConfig;
import com.torneno.selftest.example.ExampleSelfTestsSpringConfig;
import com.torneno.selftest.regression.RegressionSelfTestsSpringConfig;
import com.torneno.suite.SuiteConfiguration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class SelfTestHost {
  /** The pages and the endpoint; the self-test client signs in here. */
  public static final int WEB_PORT = 8080;
  /** The stand-in service manager, where the serviceManager suite looks. */
  public static final int SERVICE_MANAGER_PORT = 7070;

  private SelfTestHost() {
  }

  public static void main(String[] args) throws Exception {
    start();
  }

  public static ApplicationContext start() throws Exception {
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        SelfTestFrameworkSpringConfig.class,
        ExampleSelfTestsSpringConfig.class,
        ComparisonSelfTestsSpringConfig.class,
        RegressionSelfTestsSpringConfig.class,
        AcceptanceSelfTestsSpringConfig.class);
    serve(context, WEB_PORT);
    ServletContextHandler serviceManager = new ServletContextHandler();
    serviceManager.addServlet(ServiceManagerPages.class, "/*");
    Server serviceManagerServer = new Server(SERVICE_MANAGER_PORT);
    serviceManagerServer.setHandler(serviceManager);
    serviceManagerServer.start();
    return context;
  }

  /** Serves /<context path>/self-test/* with the context's endpoint, and the sign-in pages beside it. */
  public static Server serve(ApplicationContext context, int port) throws Exception {
    SelfTestEndpoint endpoint = context.getBean(SelfTestEndpoint.class);
    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    handler.setContextPath("/" + context.getBean(SuiteConfiguration.class).getContextPath());
    handler.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        endpoint.doGet(request, response);
      }

      @Override
      protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        endpoint.doPost(request, response);
      }
    }), "/self-test/*");
    handler.addServlet(SignInPages.class, "/*");
    Server server = new Server(port);
    server.setHandler(handler);
    server.start();
    return server;
  }
}
