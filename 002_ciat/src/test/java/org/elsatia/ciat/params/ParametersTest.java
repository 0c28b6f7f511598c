/*
 * Tests how Parameters builds the account-name filter and what it configures for each scope, and
 * checks that ADClientBuilder refuses incomplete host settings.
 */
package org.elsatia.ciat.params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void accountNameFilterEscapesSpecialCharactersAndAsterisk() {
        assertEquals("(sAMAccountName=*JO*)", Parameters.getAccountNameFilter("JO"));
        // The asterisk, parentheses, backslash and NUL in the term become \2a, \28, \29, \5c and
        // \00, so only the wrapping asterisks act as wildcards and the term can't end the filter
        // early.
        assertEquals("(sAMAccountName=*a\\2ab\\28c\\29d\\5ce\\00*)", Parameters.getAccountNameFilter("a*b(c)d\\e\0"));
    }

    @Test
    public void builderReturnsNullForAHostWithoutPort() {
        // A host needs a port and a port needs a host, and either one alone makes build return
        // null instead of a connection.
        assertNull(new ADClientBuilder().credentials("user", "secret").host("dc1.ad.example").build());
        assertNull(new ADClientBuilder().credentials("user", "secret").domain("ad.example").port(3268).build());
    }

    @Test
    public void configuradorAnswersWithTheScopeAskedFor() {
        // The boolean picks the scope: true gives the internal controllers and 3268, false gives
        // the external ones and 636, and asking again gives the same answers.
        Parameters internal = Parameters.getConfigurador(true);
        assertArrayEquals(new String[] {"dc1.ad.example", "dc2.ad.example"}, internal.getDomainContollers());
        assertEquals("3268", internal.getPort());
        assertEquals("dc1.ad.example", internal.getPrimaryHost());
        Parameters external = Parameters.getConfigurador(false);
        assertArrayEquals(new String[] {"dc3.ad.example", "dc4.ad.example"}, external.getDomainContollers());
        assertEquals("636", external.getPort());
        // The external primary host is not one of the listed external controllers.
        assertEquals("dc5.ad.example", external.getPrimaryHost());
        assertEquals("3268", Parameters.getConfigurador(true).getPort());
        assertEquals("ad.example", external.getDomainsArray()[0]);
        assertEquals("DC=ad,DC=example", Parameters.getGlobalBaseDN());
    }
}
