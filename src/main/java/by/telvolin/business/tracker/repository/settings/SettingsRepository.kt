/*
 * Declares reading settings and saving them; each call emits settings, which may be null.
 */
package by.telvolin.business.tracker.repository.settings

import by.telvolin.business.tracker.model.Settings
import io.reactivex.Observable

interface SettingsRepository {
    fun getSettings(): Observable<Settings?>
    fun saveSettings(settings: Settings): Observable<Settings?>
}
