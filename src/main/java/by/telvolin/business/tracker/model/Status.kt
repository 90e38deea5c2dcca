/*
 * Status id plus translations; name returns the title whose code matches the default locale's
 * language.
 */
package by.telvolin.business.tracker.model

import java.util.Locale
import java.util.NoSuchElementException

data class Status (val id: Int, val translations: List<Translation>){
    val name: String get() {
        try {
            return this.translations.first { it.code == Locale.getDefault().language }.title
        }
        catch (e: NoSuchElementException){
            // With no locale match, the "default" title is used; if that is also absent, this
            // throws.
            return this.translations.first { it.code ==  "default" }.title
        }
    }
}
