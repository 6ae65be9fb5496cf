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

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.pqc.crypto.newhope.NHPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.util.Arrays;

public class PrivateKeyImpl implements Key, PrivateKey {
    private static final long serialVersionUID = 1L;

    public transient NHPrivateKeyParameters keyParams;
    public transient ASN1Set attributes;

    public PrivateKeyImpl(PrivateKeyInfo privateKeyInfo) throws IOException {
        setKeyData(privateKeyInfo);
    }

    private void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        oi.defaultReadObject();
        setKeyData(PrivateKeyInfo.getInstance((byte[]) oi.readObject()));
    }
    private void writeObject(ObjectOutputStream oo) throws IOException {
        oo.defaultWriteObject();
        oo.writeObject(getEncoded());
    }

    /**
     * Keeps the attributes and the decoded parameters in step. The cast fails if the decoder
     * returns anything other than NHPrivateKeyParameters.
     */
    public final void setKeyData(PrivateKeyInfo privateKeyInfo) throws IOException {
        attributes = privateKeyInfo.getAttributes();
        keyParams = (NHPrivateKeyParameters) PrivateKeyFactory.createKey(privateKeyInfo);
    }

    /**
     * Equality and hashCode use only the raw key data, so two keys that differ only in attributes
     * compare equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PrivateKeyImpl)) return false;
        PrivateKeyImpl other = (PrivateKeyImpl) o;
        return Arrays.areEqual(keyParams.getSecData(), other.keyParams.getSecData());
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    /**
     * Re-encodes from keyParams and attributes on every call and returns null if encoding fails.
     */
    @Override
    public byte[] getEncoded() {
        try {
            return PrivateKeyInfoFactory.createPrivateKeyInfo(keyParams, attributes).getEncoded();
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
        return Arrays.hashCode(keyParams.getSecData());
    }

}
