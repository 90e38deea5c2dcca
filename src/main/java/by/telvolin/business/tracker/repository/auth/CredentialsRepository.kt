/*
 * Contract for storing the login credentials and the access token. getToken may return null.
 */
package by.telvolin.business.tracker.repository.auth

import by.telvolin.business.tracker.model.Credentials

interface CredentialsRepository {

    fun getCredentials(): Credentials

    fun saveCredentials(credentials: Credentials)

    fun getToken(): String?

    fun saveToken(token: String)
}
