/*
 * Adapts a Signature into an OutputStream so stream writers feed it data.
 */
package crypto.io;

import java.io.OutputStream;
import java.security.Signature;

public class SignatureStreams {
    public static OutputStream wrap(Signature sig) {
        return new SignatureOutputStream(sig);
    }
}
