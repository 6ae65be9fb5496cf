/*
 * Checks that SignatureStreams.wrap returns an OutputStream whose writes feed the Signature it
 * wraps. Data written through it signs with a new RSA key and verifies, while different data fails
 * against the same signature.
 */
package crypto.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class SignatureStreamsTest {
    @Test
    public void writtenDataSignsAndVerifies() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        byte[] data = "lesson notes, page 1".getBytes(StandardCharsets.UTF_8);

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        OutputStream out = SignatureStreams.wrap(signer);
        // Writing one byte and then the rest as a range covers both write overloads, and the
        // result must match the single whole-array write used when verifying.
        out.write(data[0]);
        out.write(data, 1, data.length - 1);
        byte[] sig = signer.sign();

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        SignatureStreams.wrap(verifier).write(data);
        assertTrue(verifier.verify(sig));

        // initVerify resets the verifier before the second text is fed in.
        verifier.initVerify(pair.getPublic());
        SignatureStreams.wrap(verifier).write("lesson notes, page 2".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(sig));
    }
}
