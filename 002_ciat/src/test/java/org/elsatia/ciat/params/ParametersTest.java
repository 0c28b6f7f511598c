package org.elsatia.ciat.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void accountNameFilterEscapesSpecialCharactersAndAsterisk() {
        assertEquals("(sAMAccountName=*JO*)", Parameters.getAccountNameFilter("JO"));
        assertEquals("(sAMAccountName=*a\\2ab\\28c\\29d\\5ce\\00*)", Parameters.getAccountNameFilter("a*b(c)d\\e\0"));
    }

    @Test
    public void builderReturnsNullForAHostWithoutPort() {
        assertNull(new ADClientBuilder().credentials("user", "secret").host("dc1.ad.example").build());
        assertNull(new ADClientBuilder().credentials("user", "secret").domain("ad.example").port(3268).build());
    }
}
