/*
 * Tests LDAPService and ADClientBuilder against the shared in-memory directory. They cover every
 * form of authenticateUser, the error name given for each refused bind, the fallback when a host
 * can't be reached and the external LDAPS scope. They also cover e-mail lookup, login from an
 * e-mail, and searches that span result pages. Two tests change the directory: one deletes the
 * generic account and adds it back, and the other adds paged accounts and leaves them there.
 */
package org.elsatia.ciat.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.elsatia.ciat.params.ADClientBuilder;
import org.elsatia.ciat.params.ConnectionScope;
import org.elsatia.ciat.stubs.ActiveDirectoryStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

public class LDAPServiceTest {

    /**
     * The running server itself, kept so tests can change its entries directly.
     */
    private static InMemoryDirectoryServer directory;
    /**
     * A default service, which the tests expect to log in over the internal scope.
     */
    private final LDAPService service = new LDAPService();

    @BeforeClass
    public static void startDirectory() throws Exception {
        directory = ActiveDirectoryStandIn.start();
    }

    /**
     * Checks the whole result of a successful login, then closes the connection so that each check
     * releases it.
     */
    private static void assertLoggedIn(ADConexion conexion, String domain, String host, int port) {
        assertEquals("LOGON_SUCCESS", conexion.getAuthenticationMessage());
        assertTrue(conexion.isConnected());
        assertEquals(domain, conexion.getDomain());
        assertEquals(host, conexion.getHost());
        assertEquals(port, conexion.getPort());
        conexion.closeContext();
    }

    @Test
    public void authenticatesInEveryFormTheBuilderBuilds() {
        // With no domain and no host, the login lands on the first internal controller at 3268 in
        // the account's own domain, and giving only the port changes nothing.
        assertLoggedIn(service.authenticateUser("jperez", "Juan.Pass1"), "ad.example", "dc1.ad.example", 3268);
        assertLoggedIn(service.authenticateUser("jperez", "Juan.Pass1", 3268), "ad.example", "dc1.ad.example", 3268);
        assertLoggedIn(service.authenticateUser("mlopez", "Maria.Pass1", "center01.ad.example"), "center01.ad.example", "dc1.ad.example", 3268);
        // A given host is used in place of the first controller.
        assertLoggedIn(service.authenticateUser("jperez", "Juan.Pass1", "dc2.ad.example", 3268), "ad.example", "dc2.ad.example", 3268);
        assertLoggedIn(service.authenticateUser("mlopez", "Maria.Pass1", "center01.ad.example", "dc2.ad.example", 3268), "center01.ad.example", "dc2.ad.example", 3268);
    }

    @Test
    public void namesTheDirectorysError() {
        // The directory refuses a bind with a diagnostic that carries a data code; the assertions
        // expect 52e to be named ERROR_LOGON_FAILURE and 525 to be named ERROR_NO_SUCH_USER.
        ADConexion wrongPassword = service.authenticateUser("jperez", "wrong");
        assertFalse(wrongPassword.isConnected());
        assertEquals("ERROR_LOGON_FAILURE", wrongPassword.getAuthenticationMessage());
        assertEquals("ERROR_NO_SUCH_USER", service.authenticateUser("nobody", "Juan.Pass1").getAuthenticationMessage());
        assertEquals("ERROR_LOGON_FAILURE", service.authenticateUser("mlopez", "wrong", "center01.ad.example").getAuthenticationMessage());
        // The account exists, but in another domain, so the named domain has no such account and
        // the bind gets 525.
        assertEquals("ERROR_NO_SUCH_USER", service.authenticateUser("mlopez", "Maria.Pass1", "ad.example").getAuthenticationMessage());
    }

    @Test
    public void disabledLockedAndExpiredAccountsStopTheSearch() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Even with the right password, userAccountControl flags refuse the bind with codes
            // 533, 775 and 532, which are named as disabled, locked out and password expired.
            assertEquals("ERROR_ACCOUNT_DISABLED", service.authenticateUser("druiz", "Diana.Pass1").getAuthenticationMessage());
            assertEquals("ERROR_ACCOUNT_LOCKED_OUT", service.authenticateUser("lmora", "Luis.Pass1").getAuthenticationMessage());
            ADConexion expired = service.authenticateUser("evega", "Elena.Pass1");
            assertEquals("ERROR_PASSWORD_EXPIRED", expired.getAuthenticationMessage());
            assertFalse(expired.isConnected());
        } finally {
            System.setOut(out);
        }
        // one domain tried for each account: ad.example, where it is
        assertEquals(3, printed.toString().split("Authenticating").length - 1);
    }

    @Test
    public void unreachableHostFallsBackToTheScopesControllers() {
        // A host that can't be reached is not fatal: the login falls back to the scope's own
        // controllers and lands on the first one.
        assertLoggedIn(service.authenticateUser("jperez", "Juan.Pass1", "nohost.ad.example", 3268), "ad.example", "dc1.ad.example", 3268);
        // The fallback still checks the password, so a wrong one gives the usual logon failure
        // rather than a connection error.
        assertEquals("ERROR_LOGON_FAILURE", service.authenticateUser("jperez", "wrong", "ad.example", "nohost.ad.example", 3268).getAuthenticationMessage());
    }

    @Test
    public void externalScopeLogsInOverLdapsAfterAnInternalLogin() {
        assertLoggedIn(service.authenticateUser("jperez", "Juan.Pass1"), "ad.example", "dc1.ad.example", 3268);
        // The constructor with false and the builder's EXTERNAL scope both reach the first
        // external controller over LDAPS on 636, even after an internal login in the same JVM.
        assertLoggedIn(new LDAPService(false).authenticateUser("jperez", "Juan.Pass1"), "ad.example", "dc3.ad.example", 636);
        assertLoggedIn(new ADClientBuilder().credentials("mlopez", "Maria.Pass1").domain("center01.ad.example")
                .connectionScope(ConnectionScope.EXTERNAL).build(), "center01.ad.example", "dc3.ad.example", 636);
        // the host and port form goes over LDAPS to the host given
        LDAPService external = new LDAPService();
        // Changing the scope after construction takes effect for the next login.
        external.setInternalConnection(false);
        assertLoggedIn(external.authenticateUser("jperez", "Juan.Pass1", "dc3.ad.example", 636), "ad.example", "dc3.ad.example", 636);
    }

    @Test
    public void searchesUsersByEmail() {
        LDAPUser user = service.searchUserByEmail("maria.lopez@center01.ad.example");
        assertEquals("mlopez", user.getLogin());
        assertEquals("Maria Lopez", user.getUserId());
        assertEquals("Center 01", user.getCompany());
        assertEquals("User", user.getAccountType());
        assertNull(service.searchUserByEmail("nobody@ad.example"));
        // Groups are found by e-mail too, and in the external scope as well.
        assertEquals("Group", new LDAPService(false).searchUserByEmail("finance@ad.example").getAccountType());
        assertEquals("Contact", service.searchUserByEmail("contact@partner.example").getAccountType());
    }

    @Test
    public void searchByEmailWithoutAConnectionGivesNull() throws Exception {
        // Without the generic account's entry the service can't bind for its search, so the search
        // gives null instead of throwing; the entry goes back in finally so that later tests can
        // still search.
        String dn = "CN=ldapuser,DC=ad,DC=example";
        Entry generic = directory.getEntry(dn);
        directory.delete(dn);
        try {
            assertNull(service.searchUserByEmail("juan.perez@ad.example"));
        } finally {
            directory.add(generic);
        }
    }

    @Test
    public void authenticatesFromEmail() {
        ADConexion conexion = service.authenticateUserFromEmail("juan.perez@ad.example", "Juan.Pass1");
        assertLoggedIn(conexion, "ad.example", "dc1.ad.example", 3268);
        assertFalse(service.authenticateUserFromEmail("juan.perez@ad.example", "wrong").isConnected());
        // An unknown e-mail gives null, while a known one with a wrong password gives a connection
        // that is not connected.
        assertNull(service.authenticateUserFromEmail("nobody@ad.example", "Juan.Pass1"));
    }

    @Test
    public void searchesUsersAcrossPages() throws Exception {
        // One full page plus two accounts, so getting all of them back needs at least a second
        // page.
        int accounts = ADConexion.PAGE_SIZE + 2;
        for (int i = 0; i < accounts; i++) {
            // Each added entry carries the sAMAccountType value that the service is expected to
            // report as User.
            directory.add("dn: CN=Paged " + i + ",DC=center01,DC=ad,DC=example", "objectClass: user",
                    "cn: Paged " + i, "sAMAccountName: paged" + i, "sAMAccountType: 805306368");
        }
        // The term keeps its leading space, yet every added account must come back, so the space
        // must not narrow the match.
        List<LDAPUser> users = service.searchUsers(" Paged");
        assertEquals(accounts, users.size());
        assertEquals("User", users.get(0).getAccountType());
        // An empty or null term gives an empty list, neither null nor every entry.
        assertTrue(service.searchUsers("").isEmpty());
        assertTrue(service.searchUsers(null).isEmpty());
    }
}
