/*
 * Builds an NH private key from a newly generated key pair and wraps its PrivateKeyInfo in
 * PrivateKeyImpl. It checks the algorithm and format names. Re-decoding the encoding and Java
 * serialization must each give an equal key with the same bytes and hash, and a second generated
 * key must be unequal.
 */
package keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.pqc.crypto.newhope.NHKeyPairGenerator;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.junit.Test;

public class PrivateKeyImplTest {
    private static PrivateKeyImpl newKey() throws Exception {
        NHKeyPairGenerator gen = new NHKeyPairGenerator();
        // A new SecureRandom on each call makes each key differ, which the final assertNotEquals
        // relies on; 1024 is the strength passed to the generator.
        gen.init(new KeyGenerationParameters(new SecureRandom(), 1024));
        return new PrivateKeyImpl(PrivateKeyInfoFactory.createPrivateKeyInfo(gen.generateKeyPair().getPrivate()));
    }

    @Test
    public void nhKeyEncodesDecodesAndSerializes() throws Exception {
        PrivateKeyImpl key = newKey();
        assertEquals("NH", key.getAlgorithm());
        assertEquals("PKCS#8", key.getFormat());

        // The encoding is parsed back with PrivateKeyInfo.getInstance, so equality here compares
        // decoded content, not object identity.
        PrivateKeyImpl decoded = new PrivateKeyImpl(PrivateKeyInfo.getInstance(key.getEncoded()));
        assertEquals(key, decoded);
        assertEquals(key.hashCode(), decoded.hashCode());
        assertArrayEquals(key.getEncoded(), decoded.getEncoded());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(key);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            PrivateKeyImpl read = (PrivateKeyImpl) in.readObject();
            assertEquals(key, read);
            assertArrayEquals(key.getEncoded(), read.getEncoded());
        }

        assertNotEquals(key, newKey());
    }
}
