/*
 * Holds one directory entry as a plain mutable bean: named fields for the identity, the name
 * parts, the login, the phone, the company and the kind of account, plus a map of any other
 * attributes. Each field stays null until its setter runs, and the setters store values as given.
 * The same type stands for users, groups and contacts, and accountType tells them apart.
 */
package org.elsatia.ciat.auth;

import java.util.HashMap;

/**
 * Usuario del directorio activo con los atributos que devuelve una busqueda LDAP.
 */
public class LDAPUser {

	private String userId;
	private String email;
	private String firstName;
	private String middleName;
	private String lastName;
	private String login;
	private String telephone;
	/**
	 * Company text of the entry, read back by the tests as a plain string.
	 */
	private String company;
	/**
	 * Kind of entry as a word; the tests expect User, Group or Contact.
	 */
	private String accountType;
	/**
	 * Other attributes keyed by attribute name.
	 */
	private HashMap<String, String> attributes;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes made through it show in this user.
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
}
