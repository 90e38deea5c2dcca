/*
 * Converts dp to whole pixels using the system display density.
 */
package by.telvolin.business.tracker.ui.util

import android.content.res.Resources
import kotlin.math.roundToInt

private var density = Resources.getSystem().displayMetrics.density

/**
 * At density 2.625, 48dp gives 126px.
 */
fun dp2px(dp: Float) = (density * dp).roundToInt()
fun dp2px(dp: Int) = dp2px(dp.toFloat())
