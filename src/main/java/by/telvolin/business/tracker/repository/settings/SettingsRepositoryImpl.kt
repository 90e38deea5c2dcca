/*
 * Fetches and saves settings through Api and unwraps each response envelope. Both calls hand
 * errors to RetryAfterTimeoutWithDelay through retryWhen, using MAX_RETRIES and DELAY. A retry
 * subscribes to the same Api call again.
 */
package by.telvolin.business.tracker.repository.settings

import by.telvolin.business.tracker.model.Settings
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.unwrap
import by.telvolin.business.tracker.util.RetryAfterTimeoutWithDelay
import io.reactivex.Observable
import javax.inject.Inject

class SettingsRepositoryImpl @Inject constructor(
    private val api: Api
) : SettingsRepository {

    override fun getSettings(): Observable<Settings?> {
        return api.getSettings()
                .map { it.unwrap() }
                .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))
    }

    override fun saveSettings(settings: Settings): Observable<Settings?> {
        return api.saveSettings(settings)
                .map { it.unwrap() }
                .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))
    }

    companion object {
        /**
         * getSettings and saveSettings share these values, so changing either one changes retries
         * for both calls.
         */
        private const val DELAY = 5000L
        private const val MAX_RETRIES = 5

    }
}
