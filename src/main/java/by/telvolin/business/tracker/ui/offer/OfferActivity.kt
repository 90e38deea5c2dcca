/*
 * Shows the offer as HTML in a WebView and lets the user accept or reject it. The view model loads
 * the offer, and once it arrives the page is rendered with links handed to an external app. The
 * launching intent decides whether accept/reject buttons or a single back button appear, and each
 * button sets an activity result before finishing.
 */
package by.telvolin.business.tracker.ui.offer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.splash.SplashActivity

import kotlinx.android.synthetic.main.activity_offer.*

import javax.inject.Inject

class OfferActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelProvider.Factory
    private lateinit var viewModel: OfferViewModel

    companion object {
        const val WITH_BUTTONS = "with_buttons"
        /**
         * Result codes for the caller: accepting reports OFFER_ACCEPTED, while both the back and
         * reject buttons report OFFER_REJECTED.
         */
        const val OFFER_ACCEPTED = 2
        const val OFFER_REJECTED = 3
    }

    /**
     * Injection must come first because the subscriptions read viewModel, and the layout must be
     * set before the listeners touch its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        injectDependencies()
        setupView()
        setupListeners()
        setupSubscriptions()
    }

    private fun setupSubscriptions() {
        viewModel.offer.observe(this, Observer {
            it?.let {
                webView.webViewClient = object : WebViewClient() {
                    // Returning true keeps the WebView from navigating itself; a clicked link
                    // opens in another app only when some activity can handle it, and otherwise
                    // the tap does nothing.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                        if (browserIntent.resolveActivity(packageManager) != null) {
                            startActivity(browserIntent)
                        }
                        return true
                    }
                }
                webView.settings.javaScriptEnabled = true
                webView.loadDataWithBaseURL("", it.html, "text/html", "UTF-8", "")
            }
        })
    }

    private fun setupView() {
        setContentView(R.layout.activity_offer)
        // Without the extra the flag is false, so only the back button is shown.
        intent.getBooleanExtra(WITH_BUTTONS, false).let {
            if (it) {
                buttonBar.visibility = View.VISIBLE
                back.visibility = View.GONE
                back.isEnabled = false
            } else {
                back.isEnabled = true
                back.visibility = View.VISIBLE
                buttonBar.visibility = View.GONE
            }
        }
    }

    private fun setupListeners() {
        back.setOnClickListener {
            setResult(OFFER_REJECTED)
            finish()
        }
        accept.setOnClickListener {
            // The result is set and the splash screen started only if accepting succeeds; on
            // failure the screen stays open.
            viewModel.acceptOffer {
                setResult(OFFER_ACCEPTED)
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
            }
        }
        reject.setOnClickListener {
            setResult(OFFER_REJECTED)
            finish()
        }
    }

    private fun injectDependencies() {
        // Fills factory, which the next line reads to obtain the view model.
        Application.appComponent?.inject(this)
        viewModel = ViewModelProvider(this, factory).get(OfferViewModel::class.java)

    }
}
