/*
 * Checks the six identifiers in OidConstants. The three cbc ones are arcs 2, 3 and 4 under the
 * first base, and the three wrap ones are the same arcs under the second base.
 */
package oids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.Test;

public class OidConstantsTest {
    @Test
    public void sixIdentifiersUnderTwoBranches() {
        ASN1ObjectIdentifier cbc = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1");
        ASN1ObjectIdentifier wrap = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3");
        assertEquals(cbc.branch("2"), OidConstants.id_camellia128_cbc);
        assertEquals(cbc.branch("3"), OidConstants.id_camellia192_cbc);
        assertEquals(cbc.branch("4"), OidConstants.id_camellia256_cbc);
        assertEquals(wrap.branch("2"), OidConstants.id_camellia128_wrap);
        assertEquals(wrap.branch("3"), OidConstants.id_camellia192_wrap);
        // The last constant is checked by its dotted string and by on, which holds when it lies
        // beneath the wrap base.
        assertEquals("1.2.392.200011.61.1.1.3.4", OidConstants.id_camellia256_wrap.getId());
        assertTrue(OidConstants.id_camellia256_wrap.on(wrap));
    }
}
