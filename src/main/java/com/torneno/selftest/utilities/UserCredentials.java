package com.torneno.selftest.utilities;

/**
 * The username and password that a self-test signs in with.
 */
public class UserCredentials {
	private final String username;
	private final String password;

	public UserCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
