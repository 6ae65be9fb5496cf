/*
 * Round-trips data through CipherInputStream. encrypt makes AES/CBC/PKCS5Padding ciphertext, and
 * readAll decrypts it through the stream in 100-byte reads. One test expects the plaintext back,
 * and the other corrupts the padding and expects InvalidCipherTextIOException.
 */
package crypto.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;
import org.junit.Test;

public class CipherInputStreamTest {
    /**
     * Both helpers use these same key and IV fields, so decryption matches encryption.
     */
    private final SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
    private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    private byte[] encrypt(byte[] plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key, iv);
        return c.doFinal(plain);
    }

    private byte[] readAll(byte[] cipherText) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new CipherInputStream(new ByteArrayInputStream(cipherText), c)) {
            byte[] buf = new byte[100];
            // The 1600 plaintext bytes take at least 16 reads of this 100-byte buffer, so reads
            // end both inside and across cipher blocks.
            for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void decryptsAcrossSeveralReads() throws Exception {
        byte[] plain = new byte[1600];
        new Random(7).nextBytes(plain);
        assertArrayEquals(plain, readAll(encrypt(plain)));
    }

    @Test
    public void tamperedPaddingEndsInInvalidCipherText() throws Exception {
        // 1600 bytes is 100 whole blocks, so padding adds a full 16-byte block and the ciphertext
        // is 1616 bytes; index length-17 is then the last byte of block 100.
        byte[] cipherText = encrypt(new byte[1600]);
        // The last byte of the next-to-last block flips the last padding byte from 16 to 17.
        cipherText[cipherText.length - 17] ^= 1;
        assertThrows(InvalidCipherTextIOException.class, () -> readAll(cipherText));
    }
}
