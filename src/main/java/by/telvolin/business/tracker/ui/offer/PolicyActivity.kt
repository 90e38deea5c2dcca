package by.telvolin.business.tracker.ui.offer

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import by.telvolin.business.tracker.R

/**
 * Shows the privacy policy read-only with a back button, like OfferActivity without its buttons.
 * No endpoint serves the policy, so the text is the app's own string resource.
 */
class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activity_policy must provide the text and back views used below.
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.text).setText(R.string.policy_text)
        // Back only finishes this activity, returning to whatever opened it; nothing is recorded.
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
    }
}
