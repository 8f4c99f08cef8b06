/*
 * Checked exception for client failures, carrying a message and optionally its cause.
 */
package com.torneno.selftest.utilities;

public class AppianClientException extends Exception
{
	public AppianClientException(String message) {
		super(message);
	}

	public AppianClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
