package com.torneno.selftest.utilities;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.security.auth.saml.SamlSettingsSelector;
import com.torneno.selftest.api.SelfTestRunContext;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP client used by self-tests to sign in to the local server and make requests as that user.
 * Cookies, including the session and CSRF cookies, live in the shared context's store. Each
 * instance can be closed only once.
 */
public class AppianClient implements AutoCloseable {
	private static final Logger LOG = LoggerFactory.getLogger(AppianClient.class);
	private static final String APPIAN_CSRF_TOKEN = "__appianCsrfToken";

	static final String BOOTSTRAP_LATEST_TEMPO = "rest/a/bootstrap/latest/tempo";
	static final String CSRF_ENDPOINT = "?signin=native";
	static final String LOGIN_ENDPOINT = "auth?appian_environment=tempo";
	static final String LOGOUT_ENDPOINT = "logout";

	private final String baseUri;
	private final String origin;
	private final HttpClientContext httpClientContext;
	private final CloseableHttpClient httpClient;
	private final SamlSettingsSelector samlSettingsSelector;
	private final SelfTestRunContext selfTestRunContext;
	private AtomicBoolean isClosed = new AtomicBoolean(false);

	public enum ClientAuthInfo {
		USER_REQUIRES_SAML_AUTH
	}

	public enum ErrorCode {
		NULL_CREDENTIALS,
		WRONG_HTTP_STATUS_CODE,
		IOEXCEPTION_OCCURRED,
		CLIENT_ALREADY_CLOSED,
		CSRF_TOKEN_NOT_FOUND,
		CSRF_TOKEN_NULL_OR_EMPTY,
		CLOSE_FAILED,
		LOGIN_FAILED,
		LOGIN_CHECK_FAILED,
		LOGOUT_FAILED,
		GET_CSRF_FAILED,
		GET_FAILED,
		POST_FAILED,
		EXECUTE_FAILED
	}

	public static AppianClientBuilder builder() {
		return new AppianClientBuilder();
	}

	private AppianClient(
		String baseUrl,
		String origin,
		HttpClientContext httpClientContext,
		CloseableHttpClient httpClient,
		SamlSettingsSelector samlSettingsSelector,
		SelfTestRunContext selfTestRunContext) {
		this.baseUri = baseUrl;
		this.origin = origin;
		this.httpClientContext = httpClientContext;
		this.httpClient = httpClient;
		this.samlSettingsSelector = samlSettingsSelector;
		this.selfTestRunContext = selfTestRunContext;
	}

	@Override
	public void close() throws AppianClientException {
		// getAndSet makes only the first close, even under concurrent calls, shut down the HTTP
		// client. Any later call records CLOSE_FAILED and CLIENT_ALREADY_CLOSED and throws.
		if (!isClosed.getAndSet(true)) {
			try {
				httpClient.close();
			} catch (IOException e) {
				selfTestRunContext.logDataPoint(ErrorCode.CLOSE_FAILED, 1);
				selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
				throw new AppianClientException("Unable to close the client", e);
			}
		} else {
			selfTestRunContext.logDataPoint(ErrorCode.CLOSE_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.CLIENT_ALREADY_CLOSED, 1);
			throw new AppianClientException("Client already closed");
		}
	}

	/**
	 * Executes a GET request to the given endpoint with no headers.
	 *
	 * @param endpoint the endpoint to which the GET request is made.
	 * @return a {@code CloseableHttpResponse} containing the response to the request.
	 * @throws AppianClientException if an {@code IOException} occurs while making the request.
	 */
	public CloseableHttpResponse get(String endpoint) throws AppianClientException {
		return get(endpoint, null);
	}

	/**
	 * Executes a GET request to the given endpoint with the provided {@code headers}.
	 *
	 * @param endpoint the endpoint to which the GET request is made.
	 * @return a {@code CloseableHttpResponse} containing the response to the request.
	 * @throws AppianClientException if an {@code IOException} occurs while making the request.
	 */
	public CloseableHttpResponse get(String endpoint, List<Header> headers) throws AppianClientException {
		HttpGet request = createGetHttpRequest(endpoint, headers);
		return execute(request);
	}

	/**
	 * Executes a POST with the given {@code endpoint} and post {@code entity}.
	 *
	 * @param endpoint the endpoint to which the POST request is made.
	 * @param entity the body of the POST request.
	 * @return a {@code CloseableHttpResponse} containing the response to the sent request.
	 * @throws AppianClientException if an {@code IOException} occurs while making the request.
	 */
	public CloseableHttpResponse post(String endpoint, HttpEntity entity) throws AppianClientException {
		return post(endpoint, entity, null);
	}

	/**
	 * Executes a POST with the given {@code endpoint} and post {@code entity}.
	 *
	 * @param endpoint the endpoint to which the POST request is made.
	 * @param entity the body of the POST request.
	 * @param headers headers to set if there are any, nullable.
	 * @return a {@code CloseableHttpResponse} containing the response to the sent request.
	 * @throws AppianClientException if an {@code IOException} occurs while making the request.
	 */
	public CloseableHttpResponse post(
		String endpoint,
		HttpEntity entity,
		List<Header> headers) throws
		AppianClientException {
		HttpPost request = createPostHttpRequest(endpoint, entity, headers);
		return execute(request);
	}

	/**
	 * Logs the given user into the system.
	 *
	 * @param userCredentials the credentials of the user to be logged in.
	 * @throws AppianClientException if {@code userCredentials} is null, an {@code IOException} occurs while logging in, or if the logged-in status code check fails.
	 */
	public void login(UserCredentials userCredentials) throws AppianClientException {
		if (userCredentials == null) {
			selfTestRunContext.logDataPoint(ErrorCode.NULL_CREDENTIALS);
			throw new AppianClientException("userCredentials argument cannot be null");
		}

		// A SAML match is only recorded as a data point. Login still goes through the native form
		// below.
		if (samlSettingsSelector.selectSettingsForUser(userCredentials.getUsername()).isPresent()) {
			selfTestRunContext.logDataPoint(ClientAuthInfo.USER_REQUIRES_SAML_AUTH, 1);
		}

		// Must run before the form is built. The GET stores the CSRF cookie whose value is posted
		// as X-APPIAN-CSRF-TOKEN.
		String csrfToken = getCsrfToken();

		UrlEncodedFormEntity requestBody = new UrlEncodedFormEntity(
			ImmutableList.<NameValuePair>builder()
				.add(new BasicNameValuePair("un", userCredentials.getUsername()))
				.add(new BasicNameValuePair("pw", userCredentials.getPassword()))
				.add(new BasicNameValuePair("_spring_security_remember_me", "on"))
				.add(new BasicNameValuePair("X-APPIAN-CSRF-TOKEN", csrfToken))
				.build(),
			Consts.UTF_8);

		// The Origin header carries the configured host and port, not the localhost base URL the
		// request is sent to.
		List<Header> requestHeaders = ImmutableList.<Header>builder().add(new BasicHeader("Origin", this.origin)).build();

		LOG.info("Logging in as {}", userCredentials.getUsername());
		// 302 counts as success because a successful form login may answer with a redirect. The
		// response is closed before the session is checked.
		try (CloseableHttpResponse response = post(LOGIN_ENDPOINT, requestBody, requestHeaders)) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
				// The body is read only to log it at debug level before failing.
				String responseBody = EntityUtils.toString(response.getEntity());
				LOG.debug("Received response: {}", responseBody);

				selfTestRunContext.logDataPoint(ErrorCode.LOGIN_FAILED, 1);
				// Here the data point's value is the status code itself, not a count of 1.
				selfTestRunContext.logDataPoint(ErrorCode.WRONG_HTTP_STATUS_CODE, statusCode);
				throw new AppianClientException("Login failed, expected 200 or 302 status code but got " + statusCode);
			}
		} catch (IOException e) {
			selfTestRunContext.logDataPoint(ErrorCode.LOGIN_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
			throw new AppianClientException("IOException occurred while attempting to log in: " + e.getMessage(), e);
		}

		// A 200 or 302 alone does not prove a session exists, so an authenticated endpoint is
		// queried next.
		assertLoggedIn();
	}

	/**
	 * Logs the user out of the system.
	 *
	 * @throws AppianClientException if an {@code IOException} occurs while logging out.
	 */
	public void logout() throws AppianClientException {
		try (CloseableHttpResponse response = get(LOGOUT_ENDPOINT)) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
				selfTestRunContext.logDataPoint(ErrorCode.LOGOUT_FAILED, 1);
				selfTestRunContext.logDataPoint(ErrorCode.WRONG_HTTP_STATUS_CODE, statusCode);
				throw new AppianClientException("Logout failed, expected 200 or 302 status code but got " + statusCode);
			}
		} catch (IOException e) {
			selfTestRunContext.logDataPoint(ErrorCode.LOGOUT_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
			throw new AppianClientException("IOException occurred while attempting to log out: " + e.getMessage(), e);
		}
	}

	/**
	 * Assert that the current user is logged in.
	 *
	 * @throws AppianClientException if an {@code IOException} occurs while checking logged-in status or if the logged-in request fails.
	 */
	private void assertLoggedIn() throws AppianClientException {
		try (CloseableHttpResponse response = get(BOOTSTRAP_LATEST_TEMPO)) {
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 passes. A redirect to the sign-in page counts as not logged in.
			if (statusCode != HttpStatus.SC_OK) {
				selfTestRunContext.logDataPoint(ErrorCode.LOGIN_CHECK_FAILED, 1);
				selfTestRunContext.logDataPoint(ErrorCode.WRONG_HTTP_STATUS_CODE, statusCode);
				throw new AppianClientException("Logged-in status check failed, expected 200 but got " + statusCode);
			}
		} catch (IOException e) {
			selfTestRunContext.logDataPoint(ErrorCode.LOGIN_CHECK_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
			throw new AppianClientException(
				"IOException occurred while attempting to check logged-in status: " + e.getMessage(), e);
		}
	}

	/**
	 * Get CSRF token needed for logging in.
	 *
	 * @return CSRF token used when logging in as a string.
	 * @throws AppianClientException if an {@code IOException} occurs while requesting the CSRF cookie, the request fails, or the token is missing or empty.
	 */
	private String getCsrfToken() throws AppianClientException {
		// The response is closed before the cookies are read. Cookies were already added to the
		// store during execute.
		try (CloseableHttpResponse response = get(CSRF_ENDPOINT)) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				selfTestRunContext.logDataPoint(ErrorCode.GET_CSRF_FAILED, 1);
				selfTestRunContext.logDataPoint(ErrorCode.WRONG_HTTP_STATUS_CODE, statusCode);
				throw new AppianClientException("Expected CSRF GET request to return 200 status code but got " + statusCode);
			}
		} catch (IOException e) {
			selfTestRunContext.logDataPoint(ErrorCode.GET_CSRF_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
			throw new AppianClientException("An error occurred while performing initial GET request for the CSRF cookie", e);
		}

		return this.getCSRFTokenFromCookies();
	}

	/**
	 * Requests go over a plain HTTP connection, so cookies carrying the Secure flag would not be sent back.
	 * This function iterates through the cookie store and removes the Secure flag from all cookies.
	 */
	private void unsecureAllCookies() {
		for (Cookie c : this.httpClientContext.getCookieStore().getCookies()) {
			// Only BasicClientCookie instances can be changed. Other Secure cookies keep the flag
			// and will not be sent over plain HTTP.
			if (c.isSecure() && c instanceof BasicClientCookie) {
				((BasicClientCookie)c).setSecure(Boolean.FALSE);
			}
		}
	}

	private String getCSRFTokenFromCookies() throws AppianClientException {
		// If several cookies share the name, for example on different paths, the first one in
		// store order wins.
		String csrfToken = this.httpClientContext.getCookieStore().getCookies().stream()
			.filter(c -> (APPIAN_CSRF_TOKEN.equals(c.getName()))).map(Cookie::getValue).findFirst().orElseThrow(() -> {
				selfTestRunContext.logDataPoint(ErrorCode.GET_CSRF_FAILED, 1);
				selfTestRunContext.logDataPoint(ErrorCode.CSRF_TOKEN_NOT_FOUND, 1);
				return new AppianClientException("CSRF token not found in cookies");
			});

		// The cookie can exist with an empty value. That is reported separately from a missing
		// cookie.
		if (Strings.isNullOrEmpty(csrfToken)) {
			selfTestRunContext.logDataPoint(ErrorCode.GET_CSRF_FAILED, 1);
			selfTestRunContext.logDataPoint(ErrorCode.CSRF_TOKEN_NULL_OR_EMPTY, 1);
			throw new AppianClientException("CSRF token cookie is null or empty");
		}

		return csrfToken;
	}

	private HttpGet createGetHttpRequest(String fullUrl, List<Header> headers) {
		HttpGet request = new HttpGet(constructFullUrl(fullUrl));
		setHeadersOnRequest(request, headers);
		return request;
	}

	private HttpPost createPostHttpRequest(String fullUrl, HttpEntity entity, List<Header> headers) {
		HttpPost request = new HttpPost(constructFullUrl(fullUrl));
		setHeadersOnRequest(request, headers);
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	private void setHeadersOnRequest(HttpRequestBase request, List<Header> headers) {
		if (headers == null || headers.isEmpty()) {
			return;
		}

		// setHeaders replaces any headers already on the request rather than adding to them.
		request.setHeaders(headers.toArray(new Header[0]));
	}

	/**
	 * Constructs the full URL from the {@code baseUri} and {@code endpoint}.
	 * <p>
	 * This handles edge cases, such as duplicate forward slashes and missing forward slash.
	 *
	 * @param endpoint the endpoint to be used in the constructed URL.
	 * @return a string containing the constructed full URL.
	 */
	private String constructFullUrl(String endpoint) {
		if (!baseUri.endsWith("/") && !endpoint.startsWith("/")) {
			return baseUri + "/" + endpoint;
		} else if (baseUri.endsWith("/") && endpoint.startsWith("/")) {
			return baseUri + endpoint.substring(1);
		}
		return baseUri + endpoint;
	}

	/**
	 * Execute the given request and returns the response.
	 *
	 * @param request the request to be executed.
	 * @return a {@code CloseableHttpResponse} containing the response to the given request.
	 * @throws AppianClientException if an {@code IOException} occurs while attempting to execute the given request.
	 */
	private CloseableHttpResponse execute(HttpUriRequest request) throws AppianClientException {
		LOG.debug("Executing {} on {}", request.getMethod(), request.getURI());
		try {
			// The caller owns the returned response and must close it to release the connection.
			CloseableHttpResponse response = httpClient.execute(request, httpClientContext);
			// This runs after every request, so cookies set with the Secure flag are still sent on
			// the next plain-HTTP request.
			unsecureAllCookies();
			return response;
		} catch (IOException e) {
			String message = String.format("Error making %s request to '%s'", request.getMethod(), request.getURI());
			selfTestRunContext.logDataPoint(getRequestErrorCode(request), 1);
			selfTestRunContext.logDataPoint(ErrorCode.IOEXCEPTION_OCCURRED, 1);
			throw new AppianClientException(message, e);
		}
	}

	/**
	 * Gets the error code based on the type of request made.
	 */
	private ErrorCode getRequestErrorCode(HttpUriRequest request) {
		// Any request that is not a GET is counted as POST_FAILED.
		return request instanceof HttpGet ? ErrorCode.GET_FAILED : ErrorCode.POST_FAILED;
	}

	/**
	 * No field is validated. Missing values reach the client as null and fail only when first
	 * used.
	 */
	public static final class AppianClientBuilder {
		private String baseUri;
		private String origin;
		private HttpClientContext httpClientContext;
		private CloseableHttpClient httpClient;
		private SamlSettingsSelector samlSettingsSelector;
		private SelfTestRunContext selfTestRunContext;

		AppianClientBuilder() {
		}

		public AppianClientBuilder baseUri(String baseUri) {
			this.baseUri = baseUri;
			return this;
		}

		public AppianClientBuilder origin(String origin) {
			this.origin = origin;
			return this;
		}

		public AppianClientBuilder samlSettingsSelector(SamlSettingsSelector samlSettingsSelector) {
			this.samlSettingsSelector = samlSettingsSelector;
			return this;
		}

		public AppianClientBuilder httpClientContext(HttpClientContext httpClientContext) {
			this.httpClientContext = httpClientContext;
			return this;
		}

		public AppianClientBuilder httpClient(CloseableHttpClient httpClient) {
			this.httpClient = httpClient;
			return this;
		}

		public AppianClientBuilder selfTestRunContext(SelfTestRunContext context) {
			this.selfTestRunContext = context;
			return this;
		}

		public AppianClient build() {
			return new AppianClient(baseUri, origin, httpClientContext, httpClient, samlSettingsSelector, selfTestRunContext);
		}
	}
}
