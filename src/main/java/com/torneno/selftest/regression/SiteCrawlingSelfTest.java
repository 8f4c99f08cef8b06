package com.torneno.selftest.regression;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.selftest.utilities.AppianClient;
import com.torneno.selftest.utilities.AppianClientException;
import com.torneno.selftest.utilities.AppianClientFactory;
import com.torneno.selftest.utilities.SelfTestUserService;
import com.torneno.selftest.utilities.UserCredentials;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the news page and gets the links from the left navigation bar and crawls those links to verify they 'work'.
 * A navigation link is considered to 'work' if the GET request to it succeeds with status code 200, 301 or 302.
 */
public class SiteCrawlingSelfTest extends SelfTest {

  /**
   * Data points logged through the context use the enum constants below as keys.
   */
  private static final Logger LOG = LoggerFactory.getLogger(SiteCrawlingSelfTest.class);

  private static final String TEST_NAME = "Site Crawling Test";
  private static final String JIRA_TEST_CASE = "AN-147987";

  private static final String CONTENT_TYPE_APPIAN_JSON = "application/vnd.appian.tv.ui+json";
  static final String GET_SITES_ENDPOINT = "/rest/a/sites/latest/D6JMim/page/news/nav";

  /** The set of links that are skipped when crawling */
  private static final Set<String> LINKS_TO_IGNORE = ImmutableSet.<String>builder()
      .add("Admin Console", "Appian Designer", "Cloud Database", "System Logs")
      .build();

  static final List<Header> GET_SITES_HEADERS = ImmutableList.<Header>builder()
      .add(new BasicHeader(HttpHeaders.CONTENT_TYPE, CONTENT_TYPE_APPIAN_JSON))
      .add(new BasicHeader(HttpHeaders.ACCEPT, CONTENT_TYPE_APPIAN_JSON))
      .build();

  private static final Gson GSON = new GsonBuilder()
      .setPrettyPrinting()
      .serializeNulls()
      .create();

  /** Possible values for the Data Point we log. See runSelfTest for more information */
  enum GetSitesResult {
    NULL_CREDENTIALS,
    SITES_COUNT,
    SITES_IOEXCEPTION,
    SITES_HTTP_STATUS_CODE,
    SITES_NULL_RESPONSE,
    SITES_EMPTY_BODY,
    SITES_ERROR_PARSING_RESPONSE,
    SITES_ERROR_PARSING_JSON
  }

  /** Possible values for the Data Point we log. See runSelfTest for more information */
  enum SiteCrawlResult {
    SITE_IOEXCEPTION,
    SITE_APPIANCLIENTEXCEPTION,
    SITE_HTTP_OK,
    SITE_HTTP_FORBIDDEN,
    SITE_HTTP_NOT_FOUND,
    SITE_HTTP_BAD_REQUEST,
    SITE_HTTP_INTERNAL_SERVER_ERROR,
    SITE_HTTP_OTHER
  }

  private final AppianClientFactory appianClientFactory;
  private final SelfTestUserService userService;
  /**
   * Set once per run by beforeTest. runSelfTest fails on null and afterTest then skips
   * deactivation.
   */
  private UserCredentials credentials;

  SiteCrawlingSelfTest(AppianClientFactory appianClientFactory, SelfTestUserService userService) {
    super(TEST_NAME, JIRA_TEST_CASE);
    this.appianClientFactory = appianClientFactory;
    this.userService = userService;
  }

  @Override
  public void beforeTest() {
    /* We will create a new user for the duration of this test only. */
    credentials = userService.createUser();
  }

  @Override
  public SelfTestStatus runSelfTest(SelfTestRunContext context) {
    // With no test user there is nothing to log in as, so this counts as FAIL, not ERROR. The data
    // point carries no value.
    if (credentials == null) {
      context.logDataPoint(GetSitesResult.NULL_CREDENTIALS);
      return SelfTestStatus.FAIL;
    }

    // try-with-resources closes the client on every exit path. A failed login throws
    // AppianClientException, which maps to ERROR below.
    try (AppianClient client = appianClientFactory.buildAppianClient(context)) {
      client.login(credentials);

      // Get the list of sites from the navigation menu
      List<String> sites = getSites(client, context);
      // This count excludes ignored links and links without a "link" map, so it is the number of
      // sites actually crawled.
      context.logDataPoint(GetSitesResult.SITES_COUNT, sites.size());
      // Return early if there weren't any sites
      if (sites.isEmpty()) {
        // This also covers a response missing ui, contextWidget or contents, since parsing then
        // returns an empty list.
        return SelfTestStatus.PASS;
      }

      // Crawl through the left-nav links
      Map<SiteCrawlResult, Integer> siteCrawlResults = crawlSites(client, sites);
      // Log the data point for each type of validation result
      for (Entry<SiteCrawlResult, Integer> entry : siteCrawlResults.entrySet()) {
        // EnumMap iterates in declaration order. Only results that occurred at least once have an
        // entry.
        context.logDataPoint(entry.getKey(), entry.getValue());
      }

      // SITE_HTTP_OK covers 200, 301 and 302. PASS needs every crawled site to land there: with 5
      // sites, 4 OK and 1 forbidden, the result is FAIL and 4 is logged.
      int successfulSites = siteCrawlResults.getOrDefault(SiteCrawlResult.SITE_HTTP_OK, 0);
      if (successfulSites == sites.size()) {
        return SelfTestStatus.PASS;
      }

      LOG.error("Navigation to some sites failed. Navigated to {} successfully", successfulSites);
      return SelfTestStatus.FAIL;
    } catch (SelfTestException ste) {
      LOG.error("SiteCrawlingSelfTest failed", ste);
      return ste.getStatus();
    } catch (AppianClientException ace) {
      context.logException(ace);
      LOG.error("SiteCrawlingSelfTest failed", ace);
      return SelfTestStatus.ERROR;
    }
  }

  @Override
  public void afterTest() {
    if (credentials != null) {
      userService.deactivateUser(credentials.getUsername());
    }
  }

  /**
   * @param client a client that has been logged in to Appian
   * @param context the context
   * @return the site endpoints parsed from the navigation menu
   *
   * @throws SelfTestException if getting or parsing the list of sites fails
   * @throws AppianClientException if the client request fails
   */
  private static List<String> getSites(AppianClient client, SelfTestRunContext context)
      throws SelfTestException, AppianClientException {
    // A non-200 answer here is treated as ERROR, because no sites could be determined.
    try (CloseableHttpResponse response = client.get(GET_SITES_ENDPOINT, GET_SITES_HEADERS)) {
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode != HttpStatus.SC_OK) {
        LOG.error("GET request to {} (to get list of sites) has failed with status code {}",
            GET_SITES_ENDPOINT, statusCode);
        context.logDataPoint(GetSitesResult.SITES_HTTP_STATUS_CODE, statusCode);
        throw new SelfTestException(SelfTestStatus.ERROR);
      }

      String responseBody = getSitesResponseBody(response, context);
      return tryParseSitesResponseBody(responseBody, context);

    } catch (IOException ioe) {
      // This also catches IOException raised while closing the response.
      context.logDataPoint(GetSitesResult.SITES_IOEXCEPTION, 1);
      LOG.error("Error getting list of sites: {}", ioe.getMessage());
      throw new SelfTestException(SelfTestStatus.ERROR, ioe);
    }
  }

  /** @returns the response body String of the sitesResponse or throws a SelfTestException if it's not what's expected */
  private static String getSitesResponseBody(CloseableHttpResponse sitesResponse, SelfTestRunContext context)
      throws SelfTestException {
    HttpEntity entity = sitesResponse.getEntity();
    if (entity == null) {
      context.logDataPoint(GetSitesResult.SITES_NULL_RESPONSE, 1);
      LOG.error("Expected a response from {} but got null", GET_SITES_ENDPOINT);
      throw new SelfTestException(SelfTestStatus.ERROR);
    }

    String body;
    try {
      // Reads the whole entity into memory. A read failure gets its own data point, separate from
      // JSON parse errors.
      body = EntityUtils.toString(entity);
    } catch (IOException parseEntityException) {
      context.logDataPoint(GetSitesResult.SITES_ERROR_PARSING_RESPONSE, 1);
      LOG.error("Could not parse Sites endpoint response: {}", parseEntityException.getMessage());
      throw new SelfTestException(SelfTestStatus.ERROR, parseEntityException);
    }

    // Null and empty bodies are reported here rather than surfacing later as a JSON parse error.
    if (Strings.isNullOrEmpty(body)) {
      context.logDataPoint(GetSitesResult.SITES_EMPTY_BODY, 1);
      LOG.error("Expected GET Sites response body to not be empty");
      throw new SelfTestException(SelfTestStatus.ERROR);
    }

    return body;
  }

  /** @returns the links which can be parsed from the sitesResponseBody */
  private static List<String> tryParseSitesResponseBody(String sitesResponseBody, SelfTestRunContext context)
      throws SelfTestException {
    try {
      return parseSitesResponseBody(sitesResponseBody);

    } catch (Exception e) {
      context.logDataPoint(GetSitesResult.SITES_ERROR_PARSING_JSON, 1);
      LOG.error("GET sites response is in unexpected format, couldn't parse JSON");
      throw new SelfTestException(SelfTestStatus.ERROR, e);
    }
  }

  private static List<String> parseSitesResponseBody(String sitesResponseBody) {
    // Parse the response body JSON for links to the sites in the menu
    @SuppressWarnings("unchecked")
    Map<String, Object> sitesResponse = (Map<String, Object>) GSON.fromJson(sitesResponseBody, Object.class);

    @SuppressWarnings("unchecked")
    Map<String, Object> ui = (Map<String, Object>) sitesResponse.get("ui");
    // Each level may be absent. Any missing level ends in an empty list rather than an error.
    if (ui != null) {
      @SuppressWarnings("unchecked")
      Map<String, Object> contextWidget = (Map<String, Object>) ui.get("contextWidget");
      if (contextWidget != null) {
        @SuppressWarnings("unchecked")
        List<Map> allLinks = (List<Map>) contextWidget.get("contents");
        if (allLinks != null) {
          return parseLinks(allLinks);

        }
      }
    }

    // Return an empty list
    return Collections.emptyList();
  }

  /** Parses each of allLinks to return a list of the links that should be crawled */
  private static List<String> parseLinks(List<Map> allLinks) {
    List<String> siteEndpoints = new ArrayList<>();
    for (Map link : allLinks) {
      // Ignored links are matched on exact primaryText. A non-string value throws
      // ClassCastException, which becomes a JSON format error. A null text is not ignored.
      String linkText = (String) link.get("primaryText");
      // Skip ignored links
      if (LINKS_TO_IGNORE.contains(linkText)) {
        continue;
      }

      @SuppressWarnings("unchecked")
      Map<String, Object> linkProperties = (Map<String, Object>) link.get("link");
      // Entries without a "link" map are dropped and do not count toward the site total.
      if (linkProperties != null) {
        // A link map without siteUrlStub produces "/sites/null", which is still crawled.
        siteEndpoints.add("/sites/" + linkProperties.get("siteUrlStub"));
      }
    }

    return siteEndpoints;
  }

  /** @return a Map of SiteCrawlResult to counts of the number of sites that had that SiteCrawlResult */
  private static Map<SiteCrawlResult, Integer> crawlSites(AppianClient client, List<String> allSites) {
    // Only results that occur get a key, so callers must use getOrDefault.
    Map<SiteCrawlResult, Integer> counts = new EnumMap<>(SiteCrawlResult.class);
    // Perform a GET on each of the 'sites' from the left navigation
    for (String site : allSites) {
      SiteCrawlResult dataPoint = crawlSite(client, site);
      int dataPointCount = counts.getOrDefault(dataPoint, 0);
      counts.put(dataPoint, dataPointCount + 1);
    }

    return counts;
  }

  /** @return a SiteCrawlResult value for the provided site (based on the HTTP status code received from the GET) */
  private static SiteCrawlResult crawlSite(AppianClient client, String site) {
    // Unlike the navigation request, this GET sends no extra headers.
    try (CloseableHttpResponse response = client.get(site)) {
      int statusCode = response.getStatusLine().getStatusCode();

      switch (statusCode) {
        case HttpStatus.SC_OK:
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
          return SiteCrawlResult.SITE_HTTP_OK;
        case HttpStatus.SC_FORBIDDEN:
          return SiteCrawlResult.SITE_HTTP_FORBIDDEN;
        case HttpStatus.SC_NOT_FOUND:
          return SiteCrawlResult.SITE_HTTP_NOT_FOUND;
        case HttpStatus.SC_BAD_REQUEST:
          return SiteCrawlResult.SITE_HTTP_BAD_REQUEST;
        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
          return SiteCrawlResult.SITE_HTTP_INTERNAL_SERVER_ERROR;
        default:
          return SiteCrawlResult.SITE_HTTP_OTHER;
      }

    } catch (AppianClientException ace) {
      // A failure on one site is counted and the loop continues with the remaining sites.
      LOG.error("Could not navigate to site " + site, ace);
      return SiteCrawlResult.SITE_APPIANCLIENTEXCEPTION;

    } catch (IOException ioe) {
      // Counted like AppianClientException but not logged.
      return SiteCrawlResult.SITE_IOEXCEPTION;
    }
  }

}
