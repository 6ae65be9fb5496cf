/*
 * Wraps decoded private key data and its attributes as a JCA PrivateKey. Both fields are
 * transient. Java serialization writes the encoded key after the default fields, and readObject
 * decodes it back through setKeyData, so both fields are rebuilt together.
 */
package keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import asn1.KeyAttributes;

public class PrivateKeyImpl implements Key, PrivateKey {
    private static final long serialVersionUID = 1L;

    public transient params.NhKeyParameters keyParams;
    public transient KeyAttributes keyInfo;

    public PrivateKeyImpl(pkcs.PrivateKeyData privateKeyInfo) {
        setKeyData(privateKeyInfo);
    }

    private void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        oi.defaultReadObject();
        setKeyData(pkcs.PrivateKeyData.fromEncoded((byte[]) oi.readObject()));
    }
    private void writeObject(ObjectOutputStream oo) throws IOException {
        oo.defaultWriteObject();
        oo.writeObject(getEncoded());
    }

    /**
     * Keeps the attributes and the decoded parameters in step. The cast fails if the decoder
     * returns anything other than NhKeyParameters.
     */
    public final void setKeyData(pkcs.PrivateKeyData privateKeyInfo) {
        keyInfo = privateKeyInfo.getAttributes();
        keyParams = (params.NhKeyParameters) keyutil.KeyDecoder.decode(privateKeyInfo);
    }

    /**
     * Equality and hashCode use only the raw key data, so two keys that differ only in attributes
     * compare equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PrivateKeyImpl)) return false;
        PrivateKeyImpl other = (PrivateKeyImpl) o;
        return util.ArrayUtils.areEqual(keyParams.getKeyData(), other.keyParams.getKeyData());
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    /**
     * Re-encodes from keyParams and keyInfo on every call and returns null if encoding fails.
     */
    @Override
    public byte[] getEncoded() {
        try {
            return keyutil.KeyEncoder.encode(keyParams, keyInfo).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        return util.ArrayUtils.hashOf(keyParams.getKeyData());
    }

}
