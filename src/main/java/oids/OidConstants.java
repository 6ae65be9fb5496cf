/*
 * Fixed ASN.1 object identifiers, built once when the interface is initialized and shared by every
 * implementer. The first three and last three sit under two sibling branches of one common arc.
 */
package oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    ASN1ObjectIdentifier ORG_ID = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    ASN1ObjectIdentifier ORG_NAME = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    ASN1ObjectIdentifier ORG_UNIT = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    ASN1ObjectIdentifier SIGNING_OID = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    ASN1ObjectIdentifier ENCRYPTION_OID = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    ASN1ObjectIdentifier HASH_OID = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
