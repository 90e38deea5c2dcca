package by.telvolin.business.tracker.ui.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard(){
    // Does nothing when the fragment has no view or the view is not attached to a window.
    view?.windowToken?.let {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(it, 0)
    }
}

fun Fragment.showKeyboard(editText: EditText) {
    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.let {
        // The delay lets the view settle before focus is requested; showing input too early is
        // often ignored.
        editText.postDelayed({
            editText.requestFocus()
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }, 300L)
    }
}

/**
 * Forms taking the fragment as an argument, for callers that pass it explicitly; renamed on the JVM
 * because each compiles to the same static signature as its extension form.
 */
@JvmName("showKeyboardFor")
fun showKeyboard(fragment: Fragment, editText: EditText) {
    fragment.showKeyboard(editText)
}

@JvmName("hideKeyboardFor")
fun hideKeyboard(fragment: Fragment) {
    fragment.hideKeyboard()
}
