/*
 * Creates, checks, promotes and deactivates throwaway users for self-tests by calling the user
 * services inside an admin security context. createUser returns the generated name and plain
 * password, which a caller can pass to AppianClient.login, and the other methods later take that
 * username. Failures inside the admin blocks are logged rather than thrown, so callers are not
 * told when a step did not take effect.
 */
package com.torneno.selftest.utilities;

import com.torneno.ag.security.PasswordConfig;
import com.torneno.ag.security.RandomPasswordGenerator;
import com.torneno.ag.security.SaltCreator;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.personalization.UserService;

import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestUserService {
	private static final String USERNAME_PREFIX = "selftest-";
	/**
	 * Total username length; generateUsername fills everything after the prefix, so each generated
	 * name is exactly this long.
	 */
	private static final int USERNAME_LENGTH = 255;

	private final UserService userService;
	private final PasswordConfig passwordConfig;
	private final SaltCreator saltCreator;
	private final UserProfileService userProfileService;
	private final AdminSecurityConfiguration adminSecurityConfiguration;

	private static final Logger LOG = LoggerFactory.getLogger(SelfTestUserService.class);

	public SelfTestUserService(
		UserService userService, PasswordConfig passwordConfig, SaltCreator saltCreator,
		UserProfileService userProfileService, AdminSecurityConfiguration adminSecurityConfiguration
	) {
		this.userService = userService;
		this.passwordConfig = passwordConfig;
		this.saltCreator = saltCreator;
		this.userProfileService = userProfileService;
		this.adminSecurityConfiguration = adminSecurityConfiguration;
	}

	public UserCredentials createUser() {
		String username = generateUsername();

		// The password stays a char array for hashing and becomes a String only when the
		// credentials are returned.
		char[] password = new RandomPasswordGenerator(adminSecurityConfiguration).generatePassword();

		SpringSecurityContextHelper.runAsAdmin(() -> {
			User user = new User(username);
			user.setUserPassword(passwordConfig.createCurrentPasswordHasher().hash(password, saltCreator.getSaltForNewUser()));
			user.setFirstName("SelfTest");
			user.setLastName("User");

			try {
				userService.createUser(user);
				LOG.debug("Successfully created {} user", username);
			} catch (Exception e) {
				LOG.error("An error occurred while attempting to create a test user", e);
			}
		});

		return new UserCredentials(username, new String(password));
	}

	public boolean canUserAccessTempo(String username) {
		// Runs the tempo check as the named user, so the result reflects that user's rights rather
		// than the admin's.
		return SpringSecurityContextHelper.runAs(username, SpringSecurityContextHelper::isCurrentUserTempoUser);
	}

	private String generateUsername() {
		// With the 9-character prefix this appends 246 random letters and digits, giving 255
		// characters in all.
		return USERNAME_PREFIX + RandomStringUtils.randomAlphanumeric(USERNAME_LENGTH - USERNAME_PREFIX.length());
	}

	public void promoteToAdminUser(String username) {
		SpringSecurityContextHelper.runAsAdmin(() -> {
			try {
				UserProfile userProfile = userProfileService.getUser(username);
				// The type id and its display name are both set to the administrator values before
				// the profile is saved.
				userProfile.setUserTypeId(UserProfile.USER_TYPE_SYS_ADMIN);
				userProfile.setUserTypeName("Administrator");
				userProfileService.updateUser(userProfile);
				LOG.debug("Successfully promoted {} to Admin", username);
			} catch (Exception e) {
				LOG.error("An error occurred while attempting to promote a test user", e);
			}
		});
	}

	public void deactivateUser(String username) {
		SpringSecurityContextHelper.runAsAdmin(() -> {
			try {
				userService.deactivateUser(username);
				LOG.debug("Successfully deactivated {} user", username);
			} catch (PrivilegeException e) {
				LOG.error("An error occurred while attempting to deactivate a test user", e);
			}
		});
	}
}
