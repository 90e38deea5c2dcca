/*
 * Encrypts and decrypts strings with an RSA key pair that KeyPairRepo loads or creates under one
 * fixed alias, so all instances share the same stored keys. encrypt turns the string into bytes,
 * encrypts them with the public key and returns Base64 text. decrypt reverses these steps with the
 * private key.
 */
package by.telvolin.business.tracker.security

import android.util.Base64
import java.security.KeyPair
import javax.crypto.Cipher

class CryptoRepoImpl(keyPairRepo: KeyPairRepo) : CryptoRepo {

    companion object {
        private const val KEY_ALIAS = "CryptoRepoImpl_KEY"
    }

    private val keyPair: KeyPair by lazy {
        keyPairRepo.getOrCreateKeyPair(KEY_ALIAS)
    }

    private val cipher: Cipher by lazy {
        Cipher.getInstance("RSA/ECB/PKCS1Padding")
    }

    /**
     * Synchronized because both methods re-initialise the one shared Cipher. Without it,
     * concurrent calls could interleave init and doFinal. A null input returns an empty string and
     * never reaches the keystore.
     */
    @Synchronized
    override fun encrypt(secret: String?): String = if (secret != null) {
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.public)
        Base64.encodeToString(cipher.doFinal(secret.toByteArray()), Base64.DEFAULT)
    } else ""

    @Synchronized
    override fun decrypt(encrypted: String?): String = if (encrypted != null) {
        cipher.init(Cipher.DECRYPT_MODE, keyPair.private)
        String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)))
    } else ""
}
