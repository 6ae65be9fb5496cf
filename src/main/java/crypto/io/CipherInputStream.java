/*
 * Transforms an underlying stream through a Cipher on the fly. fillBuffer reads up to 512 raw
 * bytes and passes them through the Cipher, and read, skip and available then serve the output
 * from buffer. At end of input, finish calls doFinal once to flush the last block. close also
 * finishes the cipher if reading stopped early.
 */
package crypto.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;

public class CipherInputStream extends FilterInputStream {
    public final Cipher cipher;
    public byte[] buffer;
    public final byte[] inBuffer;
    public int bufferLength;
    public int bufferPosition;
    public boolean finished;

    public CipherInputStream(InputStream stream, Cipher cipher) {
        super(stream);
        this.inBuffer = new byte[512];
        this.finished = false;
        this.cipher = cipher;
    }

    /**
     * Runs doFinal only on the first call and returns null on later calls. A cipher failure such
     * as bad padding surfaces as InvalidCipherTextIOException.
     */
    public final byte[] finish() throws InvalidCipherTextIOException {
        try {
            if (!this.finished) {
                this.finished = true;
                return this.cipher.doFinal();
            }
        } catch (GeneralSecurityException e) {
            throw new InvalidCipherTextIOException("Error finalising cipher", e);
        }

        return null;
    }

    @Override
    public int available() {
        return this.bufferLength - this.bufferPosition;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (!this.finished) {
                this.finish();
            }
        }
        this.bufferPosition = 0;
        this.bufferLength = 0;
    }

    public final int fillBuffer() throws IOException {
        if (this.finished) return -1;
        this.bufferPosition = 0;
        this.bufferLength = 0;

        // update returns null or nothing when a block cipher has too little input for a whole
        // block, for example a 10-byte read into a 16-byte block cipher. Reading therefore repeats
        // until output appears or input ends.
        while(this.bufferLength == 0) {
            int len = this.in.read(this.inBuffer);
            if (len == -1) {
                this.buffer = this.finish();
                if (this.buffer != null && this.buffer.length != 0) {
                    this.bufferLength = this.buffer.length;
                    break;
                }

                return -1;
            }

            this.buffer = this.cipher.update(this.inBuffer, 0, len);
            if (this.buffer != null) {
                this.bufferLength = this.buffer.length;
            }
        }

        return this.bufferLength;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void mark(int readLimit) {
    }

    @Override
    public void reset() {
    }

    @Override
    public int read() throws IOException {
        // Masking with 255 turns the signed byte into 0..255, so a decrypted 0xFF returns 255
        // rather than -1, which would signal end of stream.
        if (this.bufferPosition< this.bufferLength || this.fillBuffer() >= 0) {
            return this.buffer[this.bufferPosition++] & 255;
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] bytes, int off, int length) throws IOException {
        if (this.bufferPosition < this.bufferLength || this.fillBuffer() >= 0) {
            int len = Math.min(length, this.available());
            System.arraycopy(this.buffer, this.bufferPosition, bytes, off, len);
            this.bufferPosition += len;
            return len;
        } else {
            return -1;
        }
    }

    /**
     * Skips only bytes already buffered and never reads more input, so it can return fewer than
     * requested, for example 0 right after the buffer is drained.
     */
    @Override
    public long skip(long count) {
        if (count <= 0L) {
            return 0L;
        } else {
            int skipped = (int)Math.min(count, this.available());
            this.bufferPosition += skipped;
            return skipped;
        }
    }
}
