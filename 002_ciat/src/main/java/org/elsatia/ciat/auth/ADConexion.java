/*
 * Authenticates a user against Active Directory domain controllers over LDAP through JNDI, then
 * reads that user's attributes and password age through the same bound context. Each constructor
 * first loads the controller hosts, port and domain list from Parameters for the internal or
 * external setup, then calls an authenticateUser overload, which hands each attempt to a
 * buildContext overload that binds as login@domain and fails over across controllers. A successful
 * bind leaves ctx set and stores login, password, domain, port and LOGON_SUCCESS. A failed bind
 * leaves ctx null and, for bind errors, a label read from the directory's message. The search
 * methods use ctx, return null when it is null, and escape user values before putting them into
 * filters.
 */
package org.elsatia.ciat.auth;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.elsatia.ciat.params.Parameters;

/** 
* Description: Clase para autenticar contra un Domain Controller de Active Directory 
* y de paso validar si el usuario pertenece a la organizacion, y obtener sus 
* atributos.  
*/

public class ADConexion {

	// initialcontextfacorty
	private static String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	// to use internal or external domain controler
	private boolean interno = true;
	/**
	 * Primary controller host from Parameters; used only in log text, to label a failed host as
	 * Primary or Backup.
	 */
	private String HOST = null;
	/**
	 * Controller hosts that the array form of buildContext tries in order; null or empty entries
	 * are skipped.
	 */
	private String[] DCLIST = null;
	/**
	 * Port as text from Parameters; it is parsed with Integer.parseInt only after a successful
	 * bind.
	 */
	private String PORT = null;
	public static final int PAGE_SIZE = 999;
	// ctx
	private LdapContext ctx = null;
	/**
	 * Set only after a successful bind; getUser and readPasswordAge search by this value.
	 */
	private String login;
	private String password;
	/**
	 * Controller that accepted the bind; the host overloads set it to the requested host before
	 * binding, so it keeps that value if fallback also fails.
	 */
	private String host;
	/**
	 * Domain of the successful bind; readPasswordAge turns it into a DN.
	 */
	private String domain;
	private int port;
	/**
	 * Domains tried by the overloads that take no domain argument, first entry first.
	 */
	private String domainsArray[] = null;
	/**
	 * Parallel to domainsArray; marks the domains already tried during one authentication so none
	 * is bound twice.
	 */
	private boolean domainsChecked[] = null;
	/**
	 * Stays null until some attempt reports a result; see setAuthenticationMessage for which value
	 * wins.
	 */
	private String authenticationMessage = null;
	// Password Max Age
	private long maxPasswordAge = -1;
	// password last update date
	private Date lastPasswordChange = null;

	/**
	 * Binds to the one given domain, failing over across the configured controllers;
	 * internalConnection selects the internal (ldap) or external (ldaps) configuration.
	 */
	public ADConexion(String login, String password, String domain,
			boolean internalConnection) {

		// initParameters must run first: it fills DCLIST, PORT and domainsArray, which every
		// authenticateUser overload reads.
		this.initParameters(internalConnection);
		this.authenticateUser(login, password, domain);
	}

	/**
	 * interno still holds its initializer value true here, so this form always uses the internal
	 * configuration.
	 */
	public ADConexion(String login, String password, String domain) {

		this.initParameters(interno);
		this.authenticateUser(login, password, domain);
	}

	private void authenticateUser(String login, String password, String domain) {

		// A null or empty login or password returns at once, leaving ctx null and the message
		// null.
		if (login == null || login.length() == 0 || password == null
				|| password.length() == 0)
			return;
		try {
			// buildContext returns normally with ctx still null when every controller fails to
			// connect, so success is tested on ctx rather than on the absence of an exception.
			this.buildContext(login, password, domain, PORT, DCLIST);
			if (this.ctx != null) {
				this.setLogin(login);
				this.setPassword(password);
				this.setDomain(domain);
				this.setPort(Integer.parseInt(PORT));
				this.setAuthenticationMessage("LOGON_SUCCESS");
				// Runs after the setters because it needs domain and login already stored.
				this.readPasswordAge();
			}
		} catch (AuthenticationException ae) {
			// Bind failures are turned into labels such as ERROR_LOGON_FAILURE; other exceptions
			// are only printed and set no message.
			this.setAuthenticationMessage(this.getErrorMessage(ae.getMessage()));
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ADConexion(String login, String password,
			boolean internalConnection) {
		this.initParameters(internalConnection);
		this.authenticateUser(login, password);
	}

	public ADConexion(String login, String password) {
		this.initParameters(interno);
		this.authenticateUser(login, password);
	}

	/**
	 * Tries domains until one accepts the bind: domain 0 first, then random untried ones. With
	 * three domains where domain 0 answers no such user, the second attempt picks domain 1 or 2 at
	 * random, and a third attempt takes whichever remains.
	 */
	private void authenticateUser(String login, String password) {

		if (login == null || login.length() == 0 || password == null
				|| password.length() == 0)
			return;

		int numDomain = 0;
		// Ends at the first successful bind or after domainsArray.length attempts, so each domain
		// is tried at most once.
		for (int i = 0; (this.ctx == null && i < domainsArray.length); i++) {
			try {
				if (i == 0)
					numDomain = 0;
				else
					numDomain = getRandonDomain();
				// Marked before the bind, so getRandonDomain never returns this domain again even
				// when the bind throws.
				domainsChecked[numDomain] = true;
				buildContext(login, password, domainsArray[numDomain], PORT,
						DCLIST);
			} catch (AuthenticationException ae) {
				this.setAuthenticationMessage(this.getErrorMessage(ae
						.getMessage()));
				System.out.println(this.getErrorMessage(ae.getMessage()));
				// These three labels end the search over domains; any other bind failure, such as
				// ERROR_NO_SUCH_USER, moves on to the next domain.
				if (this.getErrorMessage(ae.getMessage()).equals("ERROR_ACCOUNT_LOCKED_OUT") ||
				    this.getErrorMessage(ae.getMessage()).equals("ERROR_PASSWORD_EXPIRED") ||
				    this.getErrorMessage(ae.getMessage()).equals("ERROR_ACCOUNT_DISABLED"))
				    break;
			} catch (CommunicationException e) {
				System.out.println("Connection error. Could not connect to "
						+ ((this.interno) ? "Internal" : "External")
						+ " Domain Controller Server " + HOST);
				break;
			} catch (Exception ce) {
				ce.printStackTrace();
			}
		}
		if (this.ctx != null) {
			this.setLogin(login);
			this.setPassword(password);
			// The loop exits right after a successful bind, so numDomain still indexes the domain
			// that accepted it.
			this.setDomain(domainsArray[numDomain]);
			this.setPort(Integer.parseInt(PORT));
			this.setAuthenticationMessage("LOGON_SUCCESS");
			this.readPasswordAge();
		}else{
			System.out.println("The User isn't member of any domain");
		}
	}

	public ADConexion(String login, String password, int port,boolean internalConnection) {

		this.initParameters(internalConnection);
		this.authenticateUser(login, password, port);
	}

	public ADConexion(String login, String password, int port) {
		
		this.initParameters(interno);
		this.authenticateUser(login, password, port);
	}

	/**
	 * Same domain search as the two-argument overload but on the given port; every bind failure
	 * moves on to the next domain, and only a connection error stops the loop.
	 */
	private void authenticateUser(String login, String password, int port) {

		if (login == null || login.length() == 0 || password == null
				|| password.length() == 0)
			return;

		int numDomain = 0;

		for (int i = 0; (this.ctx == null && i < domainsArray.length); i++) {
			try {
				if (i == 0)
					numDomain = 0;
				else
					numDomain = getRandonDomain();
				domainsChecked[numDomain] = true;
				buildContext(login, password, domainsArray[numDomain], Integer
						.toString(port), DCLIST);
			} catch (AuthenticationException ae) {
				this.setAuthenticationMessage(this.getErrorMessage(ae
						.getMessage()));
			} catch (CommunicationException e) {
				System.out.println("Connection error. Could not connect to "
						+ HOST);
				break;
			} catch (Exception ce) {
				ce.printStackTrace();
			}
		}
		if (this.ctx != null) {
			this.setLogin(login);
			this.setPassword(password);
			this.setDomain(domainsArray[numDomain]);
			this.setPort(port);
			this.setAuthenticationMessage("LOGON_SUCCESS");
			this.readPasswordAge();
		}else{
			System.out.println("The User isn't member of any domain");
		}
	}

	public ADConexion(String login, String password, String host, int port,boolean internalConnection) {

		this.initParameters(internalConnection);
		this.authenticateUser(login, password, host, port);
	}

	public ADConexion(String login, String password, String host, int port) {

		this.initParameters(interno);
		this.authenticateUser(login, password, host, port);
	}

	/**
	 * Each domain is tried through the host form of buildContext: the given host first, then the
	 * other configured controllers. A connection error is logged and the loop goes on to the next
	 * domain.
	 */
	private void authenticateUser(String login, String password, String host,
			int port) {

		if (login == null || login.length() == 0 || password == null
				|| password.length() == 0)
			return;

		int numDomain = 0;

		for (int i = 0; (this.ctx == null && i < domainsArray.length); i++) {
			try {
				if (i == 0)
					numDomain = 0;
				else
					numDomain = getRandonDomain();
				domainsChecked[numDomain] = true;
				buildContext(login, password, domainsArray[numDomain], Integer
						.toString(port), host);
			} catch (AuthenticationException ae) {
				this.setAuthenticationMessage(this.getErrorMessage(ae
						.getMessage()));
			} catch (CommunicationException e) {
				System.out.println("Connection error. Could not connect to "
						+ host);
			} catch (Exception ce) {
				ce.printStackTrace();
			}
		}
		if (this.ctx != null) {
			this.setLogin(login);
			this.setPassword(password);
			this.setDomain(domainsArray[numDomain]);
			this.setPort(port);
			this.setAuthenticationMessage("LOGON_SUCCESS");
			this.readPasswordAge();
		}
	}
	
	public ADConexion(String login, String password, String domain, String host, int port,boolean internalConnection) {

		this.initParameters(internalConnection);
		this.authenticateUser(login, password, domain, host, port);
	}
	
	public ADConexion(String login, String password, String domain, String host, int port) {

		this.initParameters(interno);
		this.authenticateUser(login, password, domain, host, port);
	}

	/**
	 * Binds to one given domain, starting with the given host and falling back to the configured
	 * controllers.
	 */
	private void authenticateUser(String login, String password, String domain, String host,
			int port) {

		if (login == null || login.length() == 0 || password == null
				|| password.length() == 0)
			return;

		try {
			buildContext(login, password, domain, Integer
					.toString(port), host);
			if (this.ctx != null) {
				this.setLogin(login);
				this.setPassword(password);
				this.setDomain(domain);
				this.setPort(port);
				this.setAuthenticationMessage("LOGON_SUCCESS");
				this.readPasswordAge();
			}
		} catch (AuthenticationException ae) {
			this.setAuthenticationMessage(this.getErrorMessage(ae
					.getMessage()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param port
	 * @param hostList list of servers to try to connect
	 * @throws Exception
	 */

	private void buildContext(String login, String password, String domain,
			String port, String hostList[]) throws Exception {

		String initialCred = login + "@" + domain;
		// The log line is skipped for the login ldapuser, compared without regard to case.
		if (!login.equalsIgnoreCase("ldapuser"))
			System.out.println("Authenticating ... User: "+login+"\tDomain: "+domain+"\t"+((interno)?"Internal Domain Controller Server":"External Domain Controller Server"));
		String url = "";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ADConexion.INITIAL_CONTEXT_FACTORY);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, initialCred);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.REFERRAL,"follow");
		// The external setup adds the SSL protocol as well as the ldaps scheme in the URL.
		if (!interno)
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		
		// The first host that binds sets ctx and host and ends the loop; when every host fails
		// with a connection error, the method returns normally.
		for (int i = 0; i < hostList.length; i++) 
		{
			if (hostList[i] != null && hostList[i].length() > 0) 
			{
				try {
					url = (interno) ? "ldap://" : "ldaps://";					
					url = url + hostList[i] + ":" + port;
					
					env.put(Context.PROVIDER_URL, url);
					// The bind happens in this constructor, so bad credentials throw here.
					this.ctx = new InitialLdapContext(env, null);
					if (this.ctx == null)
						continue;
					this.setHost(hostList[i]);
					break;
				} catch (AuthenticationException ae) {
					System.out.println(ae.getMessage());
					// Rethrown at once, so no other controller is tried with the same credentials
					// and the caller can map the message.
					throw ae;
				} catch (CommunicationException e) {
					// Host is labeled Primary when it equals HOST ignoring case; the loop then
					// continues to the next host.
					System.out.println("Connection error."
							+ " Could not connect to "
							+ ((hostList[i].equalsIgnoreCase(HOST)) ? "Primary"
									: "Backup") + " "
							+ ((interno) ? "Internal" : "External")
							+ " Domain Controller"
							+ " Server in domain " + domain);
				} catch (Exception ce) {
					System.out.println(ce.getMessage());
					// Any other failure also ends the host loop and reaches the caller.
					throw ce;
				}
			}
		}
	}
	/**
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param port
	 * @param hostUser
	 * @throws Exception
	 */
	private void buildContext(String login, String password, String domain,
			String port, String hostUser) throws Exception {
		int cont = 0;
		// Same length as DCLIST so the tried host can be blanked in place for the fallback.
		String[] tmpDCList = new String[DCLIST.length];

		try {
			// Set before binding, so after a failed fallback getHost still returns the requested
			// host.
			this.host = hostUser;
			String initialCred = login + "@" + domain;

			String url = "";
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, ADConexion.INITIAL_CONTEXT_FACTORY);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, initialCred);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put(Context.REFERRAL,"follow");
			
			// Only the URL scheme selects SSL here; SECURITY_PROTOCOL is not set in this form.
			url = ((interno) ? "ldap://" : "ldaps://") + this.host + ":" + port;
			
			env.put(Context.PROVIDER_URL, url);
			this.ctx = new InitialLdapContext(env, null);
		} catch (AuthenticationException ae) {
			// Bad credentials go straight to the caller without trying the fallback controllers.
			throw ae;
		} catch (Exception e) {
		}
		try {
			// Any other failure on the requested host is swallowed above, leaving ctx null and
			// triggering the fallback.
			if (this.ctx == null) {
				// fall back to the configured controllers, skipping the one already tried
				for (cont = 0; cont < DCLIST.length; cont++) {
					// The host already tried becomes "" so the array form skips it: DCLIST {dc1,
					// dc2} with host DC1 gives {"", dc2}.
					tmpDCList[cont] = (this.host
							.equalsIgnoreCase(DCLIST[cont])) ? "" : DCLIST[cont];
				}				
				this.buildContext(login, password, domain, port, tmpDCList);
			} else {
				this.setHost(this.host);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * A stored message is never replaced by ERROR_NO_SUCH_USER, so a more specific error from one
	 * domain (for example ERROR_LOGON_FAILURE) survives a later no-such-user reply from another.
	 * Any other message, including LOGON_SUCCESS, replaces it.
	 */
	private void setAuthenticationMessage(String message) {
		if ((this.authenticationMessage == null)
				|| (!message.equalsIgnoreCase("ERROR_NO_SUCH_USER"))) {
			this.authenticationMessage = message;
		}
	}

	/**
	 * Maps the code found after "data" in a bind error to a label; the map is rebuilt on each
	 * call, and unknown codes give UNKNOWN ERROR.
	 */
	private static String ldapMessages(String code) {
		HashMap<String, String> errors = new HashMap<String, String>();
		errors.put("525", "ERROR_NO_SUCH_USER");
		errors.put("52e", "ERROR_LOGON_FAILURE");
		errors.put("530", "ERROR_INVALID_LOGON_HOURS");
		errors.put("531", "ERROR_INVALID_WORKSTATION");
		errors.put("532", "ERROR_PASSWORD_EXPIRED");
		errors.put("533", "ERROR_ACCOUNT_DISABLED");
		errors.put("701", "ERROR_ACCOUNT_EXPIRED");
		errors.put("773", "ERROR_PASSWORD_MUST_CHANGE");
		errors.put("775", "ERROR_ACCOUNT_LOCKED_OUT");

		String errorValue = errors.get(code);
		errorValue = (errorValue != null) ? errorValue : "UNKNOWN ERROR";

		return errorValue;
	}

	/**
	 * Only messages for LDAP result code 49 are parsed; any other message gives UNKNOWN ERROR.
	 */
	private String getErrorMessage(String ldapMessage) {

		String message = "UNKNOWN ERROR";

		if (ldapMessage.indexOf("LDAP: error code 49") != -1) {
			String[] errorPart = ldapMessage.split(",");
			// Reads the third comma-separated part from four characters after "data": a part "
			// data 775" yields 775, which maps to ERROR_ACCOUNT_LOCKED_OUT.
			String errorCode = errorPart[2].substring(errorPart[2]
					.indexOf("data") + 5);
			message = ADConexion.ldapMessages(errorCode);

		}

		return message;
	}

	/**
	 * Draws up to length + 1 random indexes looking for an untried domain. The callers invoke it
	 * only while one is untried, so the scan below then settles on the lowest untried index: with
	 * flags {true, false, true} it returns 1.
	 */
	private int getRandonDomain() {
		Random random = new Random();
		int i = 0;
		int randomNum;
		do {
			randomNum = random.nextInt(domainsChecked.length);
			i++;
		} while (domainsChecked[randomNum] == true
				&& i <= domainsChecked.length);
		// si el azar no dio con uno libre, el primero aun no consultado
		for (i = 0; domainsChecked[randomNum] && i < domainsChecked.length; i++)
			randomNum = i;
		return randomNum;
	}

	public LdapContext getCtx() {
		return ctx;
	}

	public void setCtx(LdapContext ctx) {
		this.ctx = ctx;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * True once a bind has succeeded.
	 */
	public boolean isConnected() {
		if (this.ctx != null)
			return true;
		else
			return false;
	}

	/**
	 * Unlike getUser, it does not check login first; a null login makes the filter text
	 * sAMAccountName=null.
	 */
	public LDAPUser getUserData() {
		return this
				.searchUser("(&(sAMAccountName=" + escapeFilterValue(this.getLogin()) + "))");
	}

	/**
	 * Returns the first domain whose first dotted label equals center ignoring case, for example
	 * abc matches ABC.EXAMPLE.ORG; no match gives "".
	 */
	private String getDomainfromCenter(String center) {

		String domain = "";

		for (int i = 0; i < this.domainsArray.length; i++) {
			if (center.equalsIgnoreCase(this.domainsArray[i].split("\\.")[0])) {
				domain = this.domainsArray[i];
				break;
			}
		}
		return domain;
	}

	/**
	 * Takes the label between the last '=' and the fixed DC suffix and appends the same suffix in
	 * dotted form. The DN must contain that suffix, or substring throws.
	 */
	private String getDomainfromDistinguishedName(String distinguishedName) {

		String domain = "";
		String auxiliar = distinguishedName.substring(0, distinguishedName
				.indexOf(",DC=CGIARAD,DC=ORG"));
		auxiliar = auxiliar.substring(auxiliar.lastIndexOf("=") + 1);
		domain = auxiliar + ".CGIARAD.ORG";

		return domain;
	}

	/**
	 * Returns only the first value of the attribute; an absent attribute gives "".
	 */
	private String validateAttribute(Attribute attr) throws NamingException {
		return ((attr != null) ? attr.get().toString() : "");
	}

	/**
	 * Keys each attribute by its ID and joins its values, each prefixed with "- ": values a and b
	 * give "- a- b".
	 */
	private HashMap<String, String> getAllAttributes(Attributes attrs)
			throws NamingException {
		HashMap<String, String> attribs = new HashMap<String, String>();

		NamingEnumeration<? extends Attribute> ae = attrs.getAll();
		while (ae.hasMore()) {
			Attribute atributoActual = ae.next();
			StringBuilder valoresAtributo = new StringBuilder();
			for (NamingEnumeration<?> e = atributoActual.getAll(); e.hasMore();) {
				String valorActual = e.next().toString();
				valoresAtributo.append("- " + valorActual);
			} 
			attribs.put(atributoActual.getID(), valoresAtributo.toString());
		}
		return attribs;
	}

	/**
	 * ctx keeps its reference after closing, so isConnected still reports true afterwards.
	 */
	public void closeContext() 
	{
		try {
			if (this.ctx != null)
				this.ctx.close();
		} catch (NamingException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first entry under the global base DN that matches the filter, or null when
	 * nothing matches or there is no context.
	 */
	private LDAPUser searchUser(String ldapFilterString) {

		LDAPUser user = null;

		if (this.ctx == null)
			return null;

		// Create the search controls
		try {
			// Subtree scope, at most one entry, no time limit, all attributes.
			SearchControls sch = new SearchControls(
					SearchControls.SUBTREE_SCOPE, 1, 0, null, false, false);

			String domainLookupString = Parameters.getGlobalBaseDN();
			// Marked critical, so a server that rejects paged results fails the search.
			this.ctx.setRequestControls(new Control[] { new PagedResultsControl(
					PAGE_SIZE, true) });
			NamingEnumeration ctxSearch = ctx.search(domainLookupString,
					ldapFilterString, sch);

			if (ctxSearch.hasMore()) {
				user = new LDAPUser();

				SearchResult bd = (SearchResult) ctxSearch.next();

				Attributes attrs = bd.getAttributes();

				user.setUserId(this.validateAttribute(attrs.get("cn")));
				user.setEmail(this.validateAttribute(attrs.get("mail")));
				user.setFirstName(this.validateAttribute(attrs.get("givenName")));
				user.setMiddleName(this.validateAttribute(attrs.get("initials")));
				user.setLastName(this.validateAttribute(attrs.get("sn")));
				// Login prefers sAMAccountName and falls back to mailNickname when the former is
				// empty.
				user.setLogin((this.validateAttribute(attrs.get("sAMAccountName")).length()>0)?
								this.validateAttribute(attrs.get("sAMAccountName")):this.validateAttribute(attrs.get("mailNickname")));
				user.setTelephone(this.validateAttribute(attrs.get("telephoneNumber")));
				user.setCompany(this.validateAttribute(attrs.get("company")));
				user.setAccountType(this.getAccountType(
						attrs.get("sAMAccountType"), attrs.get("sAMAccountName")));
				user.setAttributes(this.getAllAttributes(attrs));
			}
			ctxSearch.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Same as the other searchUser but rooted at the given base name; it is not called in the code
	 * shown.
	 */
	private LDAPUser searchUser(String ldapFilterString, String domain) {

		LDAPUser user = null;

		if (this.ctx == null)
			return null;

		// Create the search controls
		try {
			SearchControls sch = new SearchControls(
					SearchControls.SUBTREE_SCOPE, 1, 0, null, false, false);

			this.ctx.setRequestControls(new Control[] { new PagedResultsControl(
					PAGE_SIZE, true) });
			NamingEnumeration ctxSearch = ctx.search(domain,
					ldapFilterString, sch);
			if (ctxSearch.hasMore()) {

				user = new LDAPUser();

				SearchResult bd = (SearchResult) ctxSearch.next();
				Attributes attrs = bd.getAttributes();

				user.setUserId(this.validateAttribute(attrs.get("cn")));
				user.setEmail(this.validateAttribute(attrs.get("mail")));

				user.setFirstName(this.validateAttribute(attrs.get("givenName")));
				user.setMiddleName(this.validateAttribute(attrs.get("initials")));
				user.setLastName(this.validateAttribute(attrs.get("sn")));
				// The reverse order of the other searchUser: mailNickname first, sAMAccountName as
				// the fallback.
				user.setLogin((this.validateAttribute(attrs.get("mailNickname")).length()>0)?
						this.validateAttribute(attrs.get("mailNickname")):this.validateAttribute(attrs.get("sAMAccountName")));
				user.setTelephone(this.validateAttribute(attrs.get("telephoneNumber")));
				user.setCompany(this.validateAttribute(attrs.get("company")));
				user.setAccountType(this.getAccountType(attrs.get("sAMAccountType"), attrs.get("sAMAccountName")));
				user.setAttributes(this.getAllAttributes(attrs));
			}
			ctxSearch.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Collects every match under the given base, page by page. It returns null when there is no
	 * context, but an exception only stops the collection, and the users gathered so far are
	 * returned.
	 */
	public List<LDAPUser> searchUsers(String ldapFilterString, String domain) 
	{
		System.out.println(ldapFilterString);
		LDAPUser user = null;
		List<LDAPUser> users = new ArrayList<LDAPUser>();
		if (this.ctx == null){
			return null;
		}
		NamingEnumeration results = null;
		
		try 
		{
			byte[] cookie = null; 
			SearchControls searchCtrl = new SearchControls();
			searchCtrl.setSearchScope(SearchControls.SUBTREE_SCOPE);	
			// The first page is requested as non-critical; the following pages resend the server's
			// cookie as critical.
			this.ctx.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, false) });
			do {
				results = this.ctx.search(domain, ldapFilterString, searchCtrl);				
				while (results != null && results.hasMore()){
					user = new LDAPUser();	
					SearchResult bd = (SearchResult) results.next();
					Attributes attrs = bd.getAttributes();
					user.setUserId(this.validateAttribute(attrs.get("cn")));
					user.setEmail(this.validateAttribute(attrs.get("mail")));
					user.setFirstName(this.validateAttribute(attrs.get("givenName")));
					user.setMiddleName(this.validateAttribute(attrs.get("initials")));
					user.setLastName(this.validateAttribute(attrs.get("sn")));
					user.setLogin((this.validateAttribute(attrs.get("mailNickname")).length()>0)?
							this.validateAttribute(attrs.get("mailNickname")):this.validateAttribute(attrs.get("sAMAccountName")));
					user.setTelephone(this.validateAttribute(attrs.get("telephoneNumber")));
					// Company is stored in upper case here, unlike the single-user searches.
					user.setCompany(this.validateAttribute(attrs.get("company")).toUpperCase());
					user.setAccountType(this.getAccountType(attrs.get("sAMAccountType"), attrs.get("sAMAccountName")));
					user.setAttributes(this.getAllAttributes(attrs));	
					users.add(user);
				}
				// Examine the paged results control response
				Control[] controls = ctx.getResponseControls();				
				// A PagedResultsResponseControl carries the cookie for the next page; the do-while
				// ends when the cookie comes back null.
				if (controls != null) {
					for (int i = 0; i < controls.length; i++) {
						if (controls[i] instanceof PagedResultsResponseControl) {
							PagedResultsResponseControl prrc =
							(PagedResultsResponseControl)controls[i];
							cookie = prrc.getCookie();
						}
					}
				} else {
					System.out.println("No controls were sent from the server");
				}
				// Re-activate paged results
				ctx.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE,
								cookie, true) });
			} while (cookie != null);
	
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}		
		return users;
	}
	
	/**
	 * Returns null when no bind has succeeded, because login is set only on success.
	 */
	public LDAPUser getUser() {
		if (this.login != null && this.login.length() > 0)
			return this.searchUserByNickName(this.login);
		else
			return null;
	}

	public LDAPUser searchUserByNickName(String nickName) {
		return this.searchUser("(&(sAMAccountName=" + escapeFilterValue(nickName) + "))");
	}

	public LDAPUser searchUserByFirstName(String firstName) {
		return this.searchUser("(&(givenName=" + escapeFilterValue(firstName) + "))");
	}

	public LDAPUser searchUserByLastName(String lastName) {
		return this.searchUser("(&(sn=" + escapeFilterValue(lastName) + "))");
	}

	public LDAPUser searchUserByEmail(String email) {
		return this.searchUser("(&(mail=" + escapeFilterValue(email) + "))");
	}

	public LDAPUser searchUserByUserId(String UserId) {
		return this.searchUser("(&(cn=" + escapeFilterValue(UserId) + "))");
	}

	/**
	 * Replaces backslash, star, parentheses and NUL with a backslash and two hex digits so the
	 * value matches literally: a*b becomes a\2ab. null comes back as null.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Tras un login exitoso lee la edad maxima del password en dias (maxPwdAge del objeto del
	 * dominio, en intervalos negativos de 100 nanosegundos) y la fecha del ultimo cambio (pwdLastSet
	 * de la cuenta, en intervalos de 100 nanosegundos desde 1601-01-01 UTC). Lo que el directorio no
	 * da queda como estaba.
	 */
	private void readPasswordAge() {
		try {
			// A dotted domain becomes a DN: ABC.EXAMPLE.ORG gives DC=ABC,DC=EXAMPLE,DC=ORG.
			String domainDN = "DC=" + this.domain.replace(".", ",DC=");
			Attribute maxPwdAge = this.ctx.getAttributes(domainDN,
					new String[] { "maxPwdAge" }).get("maxPwdAge");
			if (maxPwdAge != null)
				this.maxPasswordAge = -Long.parseLong(maxPwdAge.get().toString()) / 864000000000L;
			SearchControls sch = new SearchControls(SearchControls.SUBTREE_SCOPE,
					1, 0, new String[] { "pwdLastSet" }, false, false);
			// Requests only pwdLastSet for the logged-in account, with at most one result.
			NamingEnumeration<SearchResult> found = this.ctx.search(domainDN,
					"(&(sAMAccountName=" + escapeFilterValue(this.login) + "))", sch);
			Attribute pwdLastSet = found.hasMore() ? found.next().getAttributes().get("pwdLastSet") : null;
			if (pwdLastSet != null)
				this.lastPasswordChange = new Date(Long.parseLong(pwdLastSet.get().toString()) / 10000L - 11644473600000L);
			found.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAuthenticationMessage() {
		return authenticationMessage;
	}

	public Date getLastPasswordChange() {
		return lastPasswordChange;
	}

	public long getMaxPasswordAge() {
		return maxPasswordAge;
	}

	/**
	 * Loads the settings for the chosen controller set and sizes domainsChecked to match
	 * domainsArray, all flags false.
	 */
	private void initParameters(boolean internalController) {
		this.interno = internalController;

		Parameters param = Parameters.getConfigurador(internalController);
		this.HOST = param.getPrimaryHost();
		this.DCLIST = param.getDomainContollers();
		this.PORT = param.getPort();
		this.domainsArray = param.getDomainsArray();
		this.domainsChecked = new boolean[this.domainsArray.length];
	}
	
	
	/*SAM_GROUP_OBJECT             0x10000000*/
	/*This is a group object*/
	/*SAM_NON_SECURITY_GROUP_OBJECT     0x10000001*/
	/*This is a non-security group object*/
	/*SAM_ALIAS_OBJECT             0x20000000*/
	/*This is an alias object*/
	/*SAM_NON_SECURITY_ALIAS_OBJECT     0x20000001*/
	/*This is a non-security alias object*/
	/*SAM_NORMAL_USER_ACCOUNT           0x30000000*/
	/*This is a user account object*/
	/*SAM_MACHINE_ACCOUNT               0x30000001*/
	/*This is a machine account object*/
	/*SAM_TRUST_ACCOUNT                 0x30000002*/
	/*This value is reserved.*/
	/*SAM_APP_BASIC_GROUP               0x40000000*/
	/*This value is reserved.*/
	/*SAM_APP_QUERY_GROUP               0x40000001*/
	/*This value is reserved.*/
	/*SAM_ACCOUNT_TYPE_MAX              0x7fffffff*/
	private String getAccountType(Attribute sAMAccountType, Attribute sAMAccountName){
		
		// Each decimal string is the hex value listed in the comment above, for example 0x30000000
		// = 805306368.
		final String SAM_GROUP_OBJECT = "268435456";
		final String SAM_NON_SECURITY_GROUP_OBJECT = "268435457";
		final String SAM_ALIAS_OBJECT = "536870912";
		final String SAM_NON_SECURITY_ALIAS_OBJECT = "536870913";
		final String SAM_NORMAL_USER_ACCOUNT = "805306368";
		final String SAM_MACHINE_ACCOUNT = "805306369";
		final String SAM_TRUST_ACCOUNT = "805306370";
		final String SAM_APP_BASIC_GROUP = "1073741824";
		final String SAM_APP_QUERY_GROUP = "1073741825";
		final String SAM_ACCOUNT_TYPE_MAX = "2147483647";
		String accountType = null;
		// No sAMAccountType and no sAMAccountName gives Contact; a name without a type gives null.
		if (sAMAccountType == null){		
			if (sAMAccountName == null)
				return "Contact";
			else 	
				return null;
		}
		try{
		
			String accountTypeAD = this.validateAttribute(sAMAccountType);		
			
			// validateAttribute returns "" rather than null for an absent value, so the string
			// switch gets a non-null value.
			switch (accountTypeAD) { 
	            	case SAM_GROUP_OBJECT: 
	            		accountType = "Group";
	            		break;
	            	case SAM_NON_SECURITY_GROUP_OBJECT: 
	            		accountType = "Group";
	            		break;
	            	case SAM_ALIAS_OBJECT: 
	            		accountType = "Alias";
	            		break;
	            	case SAM_NON_SECURITY_ALIAS_OBJECT:
	            		accountType = "Alias";
	            		break;
	            	case SAM_NORMAL_USER_ACCOUNT:
	            		accountType = "User";
	            		break;
	            	case SAM_MACHINE_ACCOUNT:
	            		accountType = "Machine";
	            		break;
	            	case SAM_TRUST_ACCOUNT: 
	            		accountType = "Account";
	            		break;
	            	case SAM_APP_BASIC_GROUP: 
	            		accountType = "Group";
	            		break;
	            	// Values with no case, including the query-group value and any unknown number,
	            	// give Other.
	            	default:
	            		accountType = "Other";
        		}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return accountType;
	}
}
