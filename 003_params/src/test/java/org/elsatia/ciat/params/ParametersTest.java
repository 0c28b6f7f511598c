/*
 * Tests how the Parameters configured in this module escape the account-name filter and what
 * controllers, port, primary host and domains each scope gets.
 */
package org.elsatia.ciat.params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void accountNameFilterEscapesSpecialCharactersAndAsterisk() {
        assertEquals("(sAMAccountName=*a\\2ab\\28c\\29d\\5ce\\00*)", Parameters.getAccountNameFilter("a*b(c)d\\e\0"));
        // A null term is not refused: the filter is built with the text null in its place.
        assertEquals("(sAMAccountName=*null*)", Parameters.getAccountNameFilter(null));
    }

    @Test
    public void configuradorAnswersWithTheScopeAskedFor() {
        Parameters internal = Parameters.getConfigurador(true);
        // Host names keep the upper-case domain parts as configured, and in both scopes the
        // primary host is separate from the listed controllers.
        assertArrayEquals(new String[] {"dc4.AD.EXAMPLE", "dc5.AD.EXAMPLE"}, internal.getDomainContollers());
        assertEquals("3268", internal.getPort());
        assertEquals("dc3.AD.EXAMPLE", internal.getPrimaryHost());
        Parameters external = Parameters.getConfigurador(false);
        assertArrayEquals(new String[] {"remdc3.AD.EXAMPLE", "remdc-c2.AD.EXAMPLE"}, external.getDomainContollers());
        assertEquals("636", external.getPort());
        assertEquals("remdc2.AD.EXAMPLE", external.getPrimaryHost());
        assertEquals("3268", Parameters.getConfigurador(true).getPort());
        // The external scope lists 17 domains.
        assertEquals(17, external.getDomainsArray().length);
        assertEquals("DC=AD,DC=EXAMPLE", Parameters.getGlobalBaseDN());
    }
}
