/*
 * Draws a letter avatar into one bitmap made at construction: an optional filled circle with a
 * centered white letter on top. Each update redraws that same bitmap in place and returns the
 * generator, so callers keep showing the latest drawing.
 */
package by.telvolin.business.tracker.ui.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorInt

class AvatarGenerator {

    private val size = dp2px(48)
    private var lastLetter: Char? = null
    private var lastColor: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val bounds = RectF()
    private val textBounds = Rect()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dp2px(28).toFloat()
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val canvas: Canvas
    val bitmap: Bitmap

    init {
        bounds.set(0f, 0f, size.toFloat(), size.toFloat())

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    fun update(letter: Char?, @ColorInt color: Int = 0): AvatarGenerator {
        lastLetter = letter
        lastColor = color


        // Clears every pixel first so the previous circle or letter never shows through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // A color of 0 draws no circle, leaving just the letter.
        if (color != 0) {
            paint.color = color
            canvas.drawOval(bounds, paint)
        }
        if (letter != null)
            letter.toString().let {
                textPaint.getTextBounds(it, 0, 1, textBounds)
                // drawText takes a baseline y, so subtracting the glyph bounds' centerY places the
                // letter's visual middle at the bitmap center.
                canvas.drawText(it, size / 2f, size / 2f - textBounds.centerY(), textPaint)
            }

        return this
    }
}
