/*
 * Opens the offer and policy screens and turns marked text into tappable links to them. The offer
 * part of the string is enclosed in | characters and the policy part in ! characters; the markers
 * are stripped and spans are laid over the text they enclosed.
 */
package by.telvolin.business.tracker.ui.offer

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class OfferFeature(private val withButtons: Boolean = false) {

    fun showOffer(context: Context) {
        context.startActivity(
            Intent(context, OfferActivity::class.java).apply {
                putExtra(OfferActivity.WITH_BUTTONS, withButtons)
            }
        )
    }

    fun showPolicy(context: Context) {
        context.startActivity(
            Intent(context, PolicyActivity::class.java)
        )
    }

    fun setupOfferLink(view: TextView, str: String) {
        val offerStart = str.indexOf("|")
        // Searching past offerStart finds the closing marker; decrementing it later moves the end
        // back by the one opening marker removed before it.
        var offerEnd = str.indexOf("|", startIndex = offerStart + 1)
        val policyStart = str.indexOf("!")
        val policyEnd = str.indexOf("!", startIndex = policyStart + 1)

        val finalText = str.replace("|", "").replace("!", "")
        val spannable = SpannableString(finalText)
        if (offerStart >= 0 && offerEnd >= 0) {
            val ctx = view.context
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        showOffer(ctx)
                    }
                },
                offerStart,
                --offerEnd,
                0
            )
        }
        // Assumes both | markers come before the policy text: for "a |b| c !d!" the markers sit at
        // 2, 4, 8 and 10, the plain text is "a b c d", and the spans cover 2..3 (b) and 6..7 (d).
        if (policyStart >= 0 && policyEnd >= 0) {
            val ctx = view.context
            // Indices are shifted by the marker characters removed before them
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        showPolicy(ctx)
                    }
                },
                policyStart - 2,
                policyEnd - 3,
                0
            )
        }
        view.text = spannable
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
