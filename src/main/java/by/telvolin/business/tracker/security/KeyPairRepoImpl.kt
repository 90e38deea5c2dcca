/*
 * Keeps RSA key pairs in the Android Keystore, addressed by alias. getOrCreateKeyPair first calls
 * getKeyPair, which returns a pair only when both the private key and its certificate's public key
 * exist. Otherwise it calls createKeyPair, which generates a new pair directly inside the
 * keystore. destroyKeyPair deletes the alias entry, so the next getOrCreateKeyPair makes a fresh
 * pair.
 */
package by.telvolin.business.tracker.security

import android.content.Context
import android.security.KeyPairGeneratorSpec
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.util.Calendar
import javax.security.auth.x500.X500Principal

class KeyPairRepoImpl(private val context: Context) : KeyPairRepo {

    /**
     * Created on first use. load(null) must run before the AndroidKeyStore can be queried.
     */
    private val keyStore: KeyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }

    fun createKeyPair(alias: String): KeyPair {

        val keyPairGenerator   = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        // The generated certificate is valid from now until twenty years from now.
        end.add(Calendar.YEAR, 20)

        val builder = KeyPairGeneratorSpec.Builder(context)
            .setAlias(alias)
            .setSerialNumber(BigInteger.ONE)
            .setSubject(X500Principal("CN=fake"))
            .setStartDate(start.time)
            .setEndDate(end.time)

        keyPairGenerator.initialize(builder.build())
        return keyPairGenerator.generateKeyPair()
    }

    fun getKeyPair(alias: String): KeyPair? {
        val privateKey = keyStore.getKey(alias, null) as PrivateKey?
        val publicKey = keyStore.getCertificate(alias)?.publicKey

        // If either half is missing, the result is null, which sends getOrCreateKeyPair down the
        // creation path.
        return if (privateKey != null && publicKey != null) {
            KeyPair(publicKey, privateKey)
        } else
            null
    }


    override fun getOrCreateKeyPair(alias: String): KeyPair = getKeyPair(alias) ?: createKeyPair(alias)

    @Throws(KeyStoreException::class)
    override fun destroyKeyPair(alias: String) {
        keyStore.deleteEntry(alias)
    }
}
