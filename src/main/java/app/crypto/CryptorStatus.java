/*
 * Lists success and failure outcomes for frame encryption and decryption, plus an internal-error
 * case.
 */
package app.crypto;

public enum CryptorStatus {
    EncryptionSuccess,
    DecryptionSuccess,
    EncryptionFailed,
    DecryptionFailed,
    InternalError
}
