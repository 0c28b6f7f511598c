package org.elsatia.ciat.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.elsatia.ciat.stubs.ActiveDirectoryStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADConexionTest {

    @BeforeClass
    public static void startDirectory() throws Exception {
        ActiveDirectoryStandIn.start();
    }

    @Test
    public void constructorsWithoutScopeUseTheCurrentScope() {
        assertTrue(new ADConexion("jperez", "Juan.Pass1").isConnected());
        assertTrue(new ADConexion("mlopez", "Maria.Pass1", "center01.ad.example").isConnected());
        assertEquals(3268, new ADConexion("jperez", "Juan.Pass1", "dc1.ad.example", 3268).getPort());
        assertTrue(new ADConexion("jperez", "Juan.Pass1", "ad.example", "dc1.ad.example", 3268).isConnected());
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
        assertEquals("Group", conexion.searchUserByUserId("Finance").getAccountType());
        assertEquals("Contact", conexion.searchUserByLastName("Contact").getAccountType());
        assertEquals("mlopez", conexion.searchUserByFirstName("Maria").getLogin());
        assertNull(conexion.searchUserByNickName("nobody"));
    }

    @Test
    public void tellsThePasswordAgeAfterALogin() {
        ADConexion conexion = new ADConexion("jperez", "Juan.Pass1", "ad.example", true);
        assertEquals(42, conexion.getMaxPasswordAge());
        assertEquals(Instant.parse("2026-06-01T00:00:00Z"), conexion.getLastPasswordChange().toInstant());
        assertEquals(90, new ADConexion("mlopez", "Maria.Pass1", "center01.ad.example", true).getMaxPasswordAge());
        ADConexion generic = new ADConexion("ldapuser", "CHANGE_ME", "ad.example", true);
        assertEquals(42, generic.getMaxPasswordAge());
        assertNull(generic.getLastPasswordChange());
        assertEquals(-1, new ADConexion("jperez", "wrong", "ad.example", true).getMaxPasswordAge());
    }
}
