/*
 * Adds an EditText helper that passes the field's whole text, as a String, to a callback on every
 * text change; the before and after hooks do nothing.
 */
package by.telvolin.business.tracker.ui.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onChangeListener(statement: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            statement(s.toString())
        }
    })
}
