package by.telvolin.business.tracker.model

import java.util.Locale
import java.util.NoSuchElementException

class ResponseWrapper<T> {
    var data: T? = null
    private var errorMessage: String = ""
    private var translations: Array<Translation>? = null
    val translation: Translation
        get() {
            return try {
                // first throws NoSuchElementException when no entry matches, so the elvis
                // fallbacks only cover a null list; the catch handles the no-match case.
                translations?.first { it.code == Locale.getDefault().language }
                    ?: translations?.first { it.code == "default" }
                    ?: Translation("default", "Ошибка", "Неизвестная ошибка")
            } catch (e: NoSuchElementException) {
                // Reached when the locale language has no entry; if "default" is also absent the
                // fixed fallback is used.
                translations?.firstOrNull { it.code == "default" }
                    ?: Translation("default", "Ошибка", "Неизвестная ошибка")
            }
        }
    var errorCode: Int? = null
}
