/*
 * Holds state for WebRTC frame encryption in public fields; keyProvider stays null, and the getter
 * returns null, until a caller assigns it.
 */
package app.crypto;

import java.util.HashMap;

import org.webrtc.FrameCryptorKeyProvider;

public class FrameKeyManager {
    /**
     * Encoded with the platform default charset, since no charset is passed to getBytes.
     */
    public static final byte[] RATCHET_SALT = "AcmeEncryptionRatchetSalt".getBytes();

    public HashMap keyMap = new HashMap();
    public FrameCryptorKeyProvider keyProvider;

    public byte[] keyBytes;

    public FrameCryptorKeyProvider getKeyProvider() {
        return keyProvider;
    }
}
