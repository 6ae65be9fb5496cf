package oids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.Test;

public class OidConstantsTest {
    @Test
    public void sixIdentifiersUnderTwoBranches() {
        ASN1ObjectIdentifier attributes = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1");
        ASN1ObjectIdentifier algorithms = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3");
        assertEquals(attributes.branch("2"), OidConstants.ORG_ID);
        assertEquals(attributes.branch("3"), OidConstants.ORG_NAME);
        assertEquals(attributes.branch("4"), OidConstants.ORG_UNIT);
        assertEquals(algorithms.branch("2"), OidConstants.SIGNING_OID);
        assertEquals(algorithms.branch("3"), OidConstants.ENCRYPTION_OID);
        assertEquals("1.2.392.200011.61.1.1.3.4", OidConstants.HASH_OID.getId());
        assertTrue(OidConstants.HASH_OID.on(algorithms));
    }
}
