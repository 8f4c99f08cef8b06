/*
 * Spring configuration that wires the self-test helpers: a user service built from injected user,
 * password and security beans, and a factory that produces HTTP clients for the local server. The
 * suite configuration is read once, when the factory bean is created, so every client it builds
 * shares the same base URL and origin. Each call to the factory gets its own cookie store and HTTP
 * client.
 */
package com.torneno.selftest.utilities;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.security.PasswordConfig;
import com.torneno.ag.security.SaltCreator;
import com.torneno.common.config.ConfigObjectSpringConfig;
import com.torneno.security.auth.AppianAuthenticationSpringConfig;
import com.torneno.security.auth.saml.SamlSettingsSelector;
import com.torneno.security.auth.saml.SamlSharedSpringConfig;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.personalization.UserService;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
	AgSpringConfig.class,
	AppianAuthenticationSpringConfig.class,
	ConfigObjectSpringConfig.class,
	SamlSharedSpringConfig.class,
	SuiteSpringConfig.class
})
public class SelfTestLibrariesSpringConfig {
	@Bean
	public SelfTestUserService selfTestUserService(
		UserService userService,
		PasswordConfig passwordConfig,
		SaltCreator saltCreator,
		UserProfileService userProfileService,
		AdminSecurityConfiguration adminSecurityConfiguration) {
		return new SelfTestUserService(userService, passwordConfig, saltCreator, userProfileService, adminSecurityConfiguration);
	}

	@Bean
	public AppianClientFactory client(SamlSettingsSelector samlSettingsSelector) {

		SuiteConfiguration suiteConfiguration = ConfigurationFactory
			.getConfiguration(SuiteConfiguration.class);

		// Requests always target localhost port 8080 under the context path; AppianClient joins
		// this base with each endpoint, adding or dropping the slash between them.
		String baseUrl = "http://localhost:8080/" + suiteConfiguration.getContextPath();
		// Sent as the Origin header on the login POST.
		String origin = suiteConfiguration.getHostAndPort().toString();

		return selfTestRunContext -> {
			// The same store goes into both the context and the HTTP client, so cookies set by
			// responses, such as the CSRF token cookie read during login, stay with this one
			// client and are not seen by clients built by other calls.
			CookieStore cookieStore = new BasicCookieStore();
			HttpClientContext httpClientContext = HttpClientContext.create();
			httpClientContext.setCookieStore(cookieStore);

			CloseableHttpClient httpClient = HttpClientBuilder
				.create()
				.setDefaultCookieStore(cookieStore)
				.build();

			return AppianClient
				.builder()
				.baseUri(baseUrl)
				.origin(origin)
				.samlSettingsSelector(samlSettingsSelector)
				.httpClient(httpClient)
				.httpClientContext(httpClientContext)
				.selfTestRunContext(selfTestRunContext)
				.build();
		};

	}
}
