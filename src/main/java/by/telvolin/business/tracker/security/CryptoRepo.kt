/*
 * Declares encryption of a string to text and the matching decryption, each accepting null.
 */
package by.telvolin.business.tracker.security

interface CryptoRepo {
    fun encrypt(secret: String?): String
    fun decrypt(encrypted: String?): String
}
