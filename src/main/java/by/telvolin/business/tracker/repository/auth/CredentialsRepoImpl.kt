/*
 * Keeps the login details and the access token in two separate private SharedPreferences files,
 * "credentials" and "token". CryptoRepo encrypts each value before it is written and decrypts it
 * after it is read.
 */
package by.telvolin.business.tracker.repository.auth

import android.app.Application
import android.content.Context.MODE_PRIVATE
import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.security.CryptoRepo

class CredentialsRepoImpl(
        private val cryptoRepo: CryptoRepo,
        private val context: Application,
) : CredentialsRepository {
    override fun getCredentials(): Credentials {
        val sharedPreferences = context.getSharedPreferences("credentials", MODE_PRIVATE)

        // When a key is missing, null is passed to decrypt, so the result depends on how
        // CryptoRepo handles null.
        val login =
                cryptoRepo.decrypt(sharedPreferences.getString("login", null))
        val password =
                cryptoRepo.decrypt(sharedPreferences.getString("password", null))

        return Credentials(login, password, true)
    }

    override fun saveCredentials(credentials: Credentials) {
        val sharedPreferences = context.getSharedPreferences("credentials", MODE_PRIVATE)

        val encryptedLogin = cryptoRepo.encrypt(credentials.login)

        sharedPreferences.edit().putString("login", encryptedLogin).apply()
    }

    override fun getToken(): String? {
        // The token lives in its own file, so saving credentials never touches it.
        val sharedPreferences = context.getSharedPreferences("token", MODE_PRIVATE)
        val encryptedToken = sharedPreferences.getString("token", null)
        return cryptoRepo.decrypt(encryptedToken)
    }

    override fun saveToken(token: String) {
        val sharedPreferences = context.getSharedPreferences("token", MODE_PRIVATE)
        val encryptedToken = cryptoRepo.encrypt(token)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getToken call right after this sees the new token.
        sharedPreferences.edit().putString("token", encryptedToken).apply()
    }
}
