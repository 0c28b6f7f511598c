/*
 * JUnit tests for ADConexion against the directory that ActiveDirectoryStandIn starts before the
 * class runs. They cover logging in with a domain, with no domain so that one must be found, and
 * with a host and port given. They also cover the lookups that follow a login and the
 * domain-grouped address lists. The tests share only the running directory, so each one builds its
 * own connections.
 */
package org.elsatia.ciat.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import javax.naming.Context;

import org.elsatia.ciat.stubs.ActiveDirectoryStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADConexionTest
{
	@BeforeClass
	public static void startDirectory() throws Exception
	{
		// start returns the server that is already running when there is one, so each test class
		// can call it without binding the ports twice.
		ActiveDirectoryStandIn.start();
	}

	@Test
	public void logsInWithTheDomainGiven() throws Exception
	{
		ADConexion conexion = new ADConexion("aperez", "Ana.Pass1", "CIAT.CGIARAD.ORG");
		assertTrue(conexion.isConnected());
		assertEquals("aperez", conexion.getLogin());
		assertEquals("CIAT.CGIARAD.ORG", conexion.getDomain());
		assertEquals(ADConexion.HOST, conexion.getHost());
		// 3269 is the port where the directory serves its global catalog over LDAPS, and the
		// provider URL checked next must carry that port.
		assertEquals(3269, conexion.getPort());
		assertEquals("ldaps://dc1.directory.example:3269", conexion.getCtx().getEnvironment().get(Context.PROVIDER_URL));
		conexion.closeContext();
	}

	@Test
	public void findsTheDomainByTrying()
	{
		// With no domain the constructor has to try domains until a bind succeeds, and the
		// directory only accepts login@domain in the account's own domain, so the domain found is
		// that one.
		ADConexion conexion = new ADConexion("srahma", "Siti.Pass1");
		assertTrue(conexion.isConnected());
		assertEquals("CIFOR.CGIARAD.ORG", conexion.getDomain());
		conexion.closeContext();
	}

	@Test
	public void wrongPasswordOrAnotherDomainDoesNotConnect()
	{
		assertFalse(new ADConexion("aperez", "wrong", "CIAT.CGIARAD.ORG").isConnected());
		// The right password fails in a domain where the account doesn't live, because the
		// directory finds no account there and refuses the bind.
		assertFalse(new ADConexion("aperez", "Ana.Pass1", "CIFOR.CGIARAD.ORG").isConnected());
		assertFalse(new ADConexion("aperez", "wrong").isConnected());
		assertFalse(new ADConexion("aperez", "").isConnected());
		// A failed login leaves no user data, so getUserData gives null rather than throwing.
		assertNull(new ADConexion("aperez", "wrong").getUserData());
		// Closing a connection that never logged in must not throw.
		new ADConexion("aperez", "wrong", "CIAT.CGIARAD.ORG").closeContext();
	}

	@Test
	public void hostAndPortLoginRecordsTheHostAndPortUsed()
	{
		// When a host and port are given but no domain, the domain still comes out as the
		// account's own.
		ADConexion conexion = new ADConexion("cgomez", "Carlos.Pass1", "localhost", 3269);
		assertTrue(conexion.isConnected());
		assertEquals("localhost", conexion.getHost());
		assertEquals("CIAT.CGIARAD.ORG", conexion.getDomain());
		conexion = new ADConexion("cgomez", "Carlos.Pass1", "CIAT.CGIARAD.ORG", "localhost", 3269);
		assertEquals("localhost", conexion.getHost());
		assertEquals(3269, conexion.getPort());
	}

	@Test
	public void genericAccountFindsItself()
	{
		// The no-argument constructor logs in as the generic account, whose own user data can then
		// be read.
		ADConexion conexion = new ADConexion();
		assertEquals(ADConexion.GENERIC_LOGIN, conexion.getLogin());
		assertEquals("ldapuser", conexion.getUserData().getUserId());
	}

	@Test
	public void looksUpOneUser()
	{
		ADConexion conexion = new ADConexion();
		LDAPUser user = conexion.searchUserByEmail("l.rojas@cgiar.example");
		assertEquals("Luisa Rojas", user.getUserId());
		assertEquals("lrojas", user.getLogin());
		assertEquals("Luisa", user.getFirstName());
		assertEquals("F", user.getMiddleName());
		assertEquals("Rojas", user.getLastName());
		assertEquals("+57 2 445 0003", user.getTelephone());
		assertEquals("CN=Luisa Rojas,DC=CIAT,DC=CGIARAD,DC=ORG", user.getAttributes().get("distinguishedName"));
		assertEquals("Budi Santoso", conexion.searchUserByNickName("bsantoso").getUserId());
		// A search with no match gives null, not an empty user.
		assertNull(conexion.searchUserByLastName("Nadie"));
	}

	@Test
	public void centerAddressListGroupsByDomain()
	{
		// A lower-case center name is expected to match the upper-case domain keys; each domain
		// maps to a TreeMap of its users, which is empty when none match, and an unknown center
		// gives null.
		TreeMap list = new ADConexion().getCenterAddressList("cifor");
		assertEquals(2, ((TreeMap) list.get("CIFOR.CGIARAD.ORG")).size());
		assertTrue(((TreeMap) list.get("CIAT.CGIARAD.ORG")).isEmpty());
		assertNull(new ADConexion().getCenterAddressList("NOSUCHCENTER"));
	}

	@Test
	public void searchUserinTreeMapFindsByLogin()
	{
		ADConexion conexion = new ADConexion();
		TreeMap list = conexion.getGlobalAddressList();
		// The login match ignores case, so the upper-case login still finds the account.
		assertEquals("Siti Rahma", conexion.searchUserinTreeMap(list, "SRAHMA").getUserId());
		assertEquals("Siti Rahma", conexion.searchUserinTreeMap(list, "CIFOR.CGIARAD.ORG", "srahma").getUserId());
		// With a domain given, only that domain's users are searched, so the same login under
		// another domain gives null.
		assertNull(conexion.searchUserinTreeMap(list, "CIAT.CGIARAD.ORG", "srahma"));
		assertNull(conexion.searchUserinTreeMap(list, "nobody"));
	}

	@Test
	public void encryptsThePasswordOfTheLogin()
	{
		// The expected value is fixed, so the same password must always encrypt to the same text.
		assertEquals("Qc1TJPkh8cRX8wzrIzvNEO==", new ADConexion("aperez", "Ana.Pass1", "CIAT.CGIARAD.ORG").getEncriptedPassword());
	}
}
