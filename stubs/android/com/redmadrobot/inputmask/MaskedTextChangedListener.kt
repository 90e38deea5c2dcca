// A replacement of RedMadRobot's input-mask-android (com.redmadrobot.inputmask), written from the
// app's calls. It is Kotlin because a caller passes named arguments (editText =, primaryFormat =).
// Mask syntax as in the library, digits only: inside [] "0" is a required digit and "9" an
// optional one; characters outside [] are inserted by the mask. Typed or set text is reformatted
// to the mask; the listener gets whether all required digits are in, the digits, and the text.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

open class MaskedTextChangedListener(
    primaryFormat: String,
    private val field: EditText,
    var valueListener: ValueListener? = null
) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    /** One slot per mask position: REQUIRED or OPTIONAL digit, or the literal char to insert. */
    private val slots: List<Char> = parse(primaryFormat)
    private var deleting = false
    private var caretDigits = 0
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (formatting || s == null) return
        deleting = count == 0 && before > 0
        caretDigits = s.subSequence(0, minOf(start + count, s.length)).count { it.isDigit() }
    }

    override fun afterTextChanged(edit: Editable?) {
        if (formatting || edit == null) return
        val digits = edit.filter { it.isDigit() }
        // Literals after the last digit are added only while typing, so deleting them works.
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var caret = 0
        var used = 0
        var requiredLeft = slots.count { it == REQUIRED }
        for (slot in slots) {
            if (slot == REQUIRED || slot == OPTIONAL) {
                if (used == digits.length) break
                formatted.append(digits[used])
                extracted.append(digits[used])
                used++
                if (slot == REQUIRED) requiredLeft--
                if (used <= caretDigits) caret = formatted.length
            } else {
                if (used == digits.length && (deleting || used == 0)) break
                formatted.append(slot)
                if (used <= caretDigits && used == digits.length) caret = formatted.length
            }
        }
        val text = formatted.toString()
        if (edit.toString() != text) {
            formatting = true
            edit.replace(0, edit.length, text)
            formatting = false
        }
        if (field.text === edit) field.setSelection(minOf(caret, field.text.length))
        valueListener?.onTextChanged(requiredLeft == 0, extracted.toString(), text)
    }

    companion object {
        private const val REQUIRED = '\u0000'
        private const val OPTIONAL = '\u0001'

        /**
         * Inside [], chars other than 0 and 9 become literals here; the library reads A, a, _ and
         * - as slots.
         */
        private fun parse(format: String): List<Char> {
            val slots = ArrayList<Char>()
            var inBrackets = false
            for (c in format) {
                when {
                    c == '[' -> inBrackets = true
                    c == ']' -> inBrackets = false
                    inBrackets && c == '0' -> slots.add(REQUIRED)
                    inBrackets && c == '9' -> slots.add(OPTIONAL)
                    else -> slots.add(c)
                }
            }
            return slots
        }

        @JvmStatic
        fun installOn(
            editText: EditText,
            primaryFormat: String,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, editText, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }
    }
}
