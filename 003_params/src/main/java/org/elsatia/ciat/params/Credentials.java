/*
 * Holds one shared login and password pair, handed out through a single instance that is created
 * on first request.
 */
package org.elsatia.ciat.params;

public class Credentials {
	private String login="ldapuser";
	private String password="CHANGE_ME_PASSWORD";
	private static Credentials instance;

	public static Credentials getInstance() {
		if (instance == null) {
			instance = new Credentials();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private Credentials() {
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;

	}
}
