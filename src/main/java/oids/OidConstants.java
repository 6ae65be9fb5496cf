/*
 * Fixed ASN.1 object identifiers, built once when the interface is initialized and shared by every
 * implementer. The first three and last three sit under two sibling branches of one common arc.
 */
package oids;

import asn1.ObjectIdentifier;

public interface OidConstants {
    ObjectIdentifier ORG_ID = new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    ObjectIdentifier ORG_NAME = new ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    ObjectIdentifier ORG_UNIT = new ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    ObjectIdentifier SIGNING_OID = new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    ObjectIdentifier ENCRYPTION_OID = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    ObjectIdentifier HASH_OID = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
