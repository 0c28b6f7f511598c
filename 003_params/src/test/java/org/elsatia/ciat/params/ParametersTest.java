package org.elsatia.ciat.params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void accountNameFilterEscapesButLeavesAsterisk() {
        assertEquals("(sAMAccountName=*a*b\\28c\\29d\\5ce\\00*)", Parameters.getAccountNameFilter("a*b(c)d\\e\0"));
        assertEquals("(sAMAccountName=*null*)", Parameters.getAccountNameFilter(null));
    }
}
