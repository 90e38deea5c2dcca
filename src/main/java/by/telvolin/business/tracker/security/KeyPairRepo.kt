/*
 * Declares how a named key pair is fetched or created, and how it is removed.
 */
package by.telvolin.business.tracker.security

import java.security.KeyPair
import java.security.KeyStoreException

interface KeyPairRepo {
    fun getOrCreateKeyPair(alias: String): KeyPair

    @Throws(KeyStoreException::class)
    fun destroyKeyPair(alias: String)
}
