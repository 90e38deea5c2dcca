package by.telvolin.business.tracker.navigation

import android.os.Bundle

/**
 * Screen transitions go through this interface, so callers name a Destination rather than a raw
 * graph id.
 */
interface Navigator {

    /**
     * Перейти на [destination]
     *
     * [bundle] аргументы перехода
     */
    fun navigate(destination: Destination, bundle: Bundle? = null)

    /**
     * Перейти назад
     */
    fun back()
}
