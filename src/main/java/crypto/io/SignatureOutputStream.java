/*
 * Feeds every byte written into the wrapped Signature's update, so any stream-based writer can
 * supply data for signing or verifying. The Signature must already be initialized, because update
 * failures are rethrown as IOException carrying only the original message.
 */
package crypto.io;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public class SignatureOutputStream extends OutputStream {
    public Signature signature;

    public SignatureOutputStream(Signature signature) {
        this.signature = signature;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            signature.update((byte) b);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        try {
            signature.update(bytes);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        try {
            signature.update(bytes, off, len);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }

}
