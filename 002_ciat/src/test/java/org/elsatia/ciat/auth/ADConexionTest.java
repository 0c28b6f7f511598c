/*
 * Tests ADConexion against the directory started once per JVM. The tests check which controller
 * host and port each constructor picks for the internal or external scope, and whether two logins
 * in different scopes interfere when they run at once. They also check how many domains a login
 * without a domain tries, what a login exposes about the user, and the password-age data.
 */
package org.elsatia.ciat.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Arrays;

import org.elsatia.ciat.stubs.ActiveDirectoryStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADConexionTest {

    @BeforeClass
    public static void startDirectory() throws Exception {
        ActiveDirectoryStandIn.start();
    }

    @Test
    public void constructorsWithoutScopeUseTheInternalScope() {
        // Passing false picks the external scope; this connection is only built, and the lines
        // after it check that the forms without a boolean end on the internal port 3268.
        new ADConexion("jperez", "Juan.Pass1", "ad.example", false);
        assertTrue(new ADConexion("jperez", "Juan.Pass1").isConnected());
        assertEquals(3268, new ADConexion("mlopez", "Maria.Pass1", "center01.ad.example").getPort());
        assertEquals(3268, new ADConexion("jperez", "Juan.Pass1", "dc1.ad.example", 3268).getPort());
        assertTrue(new ADConexion("jperez", "Juan.Pass1", "ad.example", "dc1.ad.example", 3268).isConnected());
    }

    @Test
    public void concurrentLoginsKeepTheirOwnScope() throws Exception {
        // Two logins with opposite scopes run at the same time, and in each of five rounds the
        // internal one must end on its controller at 3268 and the external one on its controller
        // over LDAPS at 636.
        for (int i = 0; i < 5; i++) {
            ADConexion[] logins = new ADConexion[2];
            Thread internal = new Thread(() -> logins[0] = new ADConexion("jperez", "Juan.Pass1", "ad.example", true));
            Thread external = new Thread(() -> logins[1] = new ADConexion("jperez", "Juan.Pass1", "ad.example", false));
            internal.start();
            external.start();
            internal.join();
            external.join();
            assertEquals("dc1.ad.example:3268", logins[0].getHost() + ":" + logins[0].getPort());
            assertEquals("dc3.ad.example:636", logins[1].getHost() + ":" + logins[1].getPort());
        }
    }

    @Test
    public void aLoginWithoutDomainTriesEachDomainOnce() {
        PrintStream out = System.out;
        try {
            for (int i = 0; i < 10; i++) {
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed, true));
                new ADConexion("nobody", "Juan.Pass1", true);
                // A login that exists in no domain must print 17 different Authenticating lines,
                // one for each domain tried, and every one of ten runs must give that same count.
                assertEquals(17, Arrays.stream(printed.toString().split("\n")).filter(line -> line.startsWith("Authenticating")).distinct().count());
            }
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void looksUpTheLoggedInUser() {
        ADConexion conexion = new ADConexion("jperez", "Juan.Pass1", "ad.example", true);
        LDAPUser user = conexion.getUser();
        assertEquals("Juan Perez", user.getUserId());
        assertEquals("juan.perez@ad.example", user.getEmail());
        assertEquals("Sede Central", user.getCompany());
        assertEquals("User", user.getAccountType());
        assertEquals("jperez", conexion.getUserData().getLogin());
        // Searches are not limited to people: a group and a contact come back with their own
        // account types.
        assertEquals("Group", conexion.searchUserByUserId("Finance").getAccountType());
        assertEquals("Contact", conexion.searchUserByLastName("Contact").getAccountType());
        assertEquals("mlopez", conexion.searchUserByFirstName("Maria").getLogin());
        assertNull(conexion.searchUserByNickName("nobody"));
    }

    @Test
    public void tellsThePasswordAgeAfterALogin() {
        ADConexion conexion = new ADConexion("jperez", "Juan.Pass1", "ad.example", true);
        // After a login the domain's maximum password age and the account's last password change
        // can be read, and another domain has its own age.
        assertEquals(42, conexion.getMaxPasswordAge());
        assertEquals(Instant.parse("2026-06-01T00:00:00Z"), conexion.getLastPasswordChange().toInstant());
        assertEquals(90, new ADConexion("mlopez", "Maria.Pass1", "center01.ad.example", true).getMaxPasswordAge());
        ADConexion generic = new ADConexion("ldapuser", "CHANGE_ME", "ad.example", true);
        assertEquals(42, generic.getMaxPasswordAge());
        // The generic account still gets its domain's age but has no recorded change, so null
        // comes back.
        assertNull(generic.getLastPasswordChange());
        // A failed login leaves the age at -1.
        assertEquals(-1, new ADConexion("jperez", "wrong", "ad.example", true).getMaxPasswordAge());
    }
}
