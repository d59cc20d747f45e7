/*
 * Shows a contacts screen whose image buttons open social profile links, the phone dialer, an
 * email composer, or a messaging flow through NavigationManager. onCreateView logs a page view
 * with AnalyticsHelper before inflating the layout. onViewCreated then wires the click listeners
 * on that inflated view. Profile links go through openLink, while the dial and email intents are
 * started directly.
 */
package it.mediaset.virginradio.fragments.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager

class ContattiFragment : BaseFragment() {

    /**
     * Callers get a fresh fragment with no arguments through instance.new() rather than the
     * constructor.
     */
    object instance {
        fun new(): ContattiFragment {
            return ContattiFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs every time the view is created, including when it is rebuilt from the back stack,
        // so one fragment instance can log the page more than once.
        AnalyticsHelper.shared.trackPage(requireContext(), "altro", null, null, AnalyticsContentType.DEFAULT, "", null, AnalyticsPageType.HOME_SECTION, null, null, null)
        return inflater.inflate(R.layout.fragment_contatti, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() succeeds here because onViewCreated runs after onCreateView has returned
        // the view; each id must exist in fragment_contatti, or the listener call fails on a null
        // view.
        requireView().findViewById<ImageView>(R.id.buttonContattiTwitter).setOnClickListener {
            openLink("https://twitter.com/examplestation")
        }
        requireView().findViewById<ImageView>(R.id.buttonContattiInstagram).setOnClickListener {
            openLink("https://www.instagram.com/examplestation")
        }
        requireView().findViewById<ImageView>(R.id.buttonContattiFacebook).setOnClickListener {
            openLink("https://www.facebook.com/examplestation/")
        }
        requireView().findViewById<ImageView>(R.id.buttonContattiCall).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:390200000000"))
            startActivity(callIntent)
        }
        requireView().findViewById<ImageView>(R.id.buttonContattiMail).setOnClickListener {
            // A SENDTO intent with a mailto URI keeps the targets to email apps, and the chooser
            // below lets the user pick one.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@station.example", null))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A Radio 101")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(Intent.createChooser(emailIntent, "Manda email..."))
        }
        requireView().findViewById<ImageView>(R.id.buttonContattiWhattsapp).setOnClickListener {
            NavigationManager.that.sendSms(app)
        }
    }

    // Opens the link only when some installed app can handle it.
    fun openLink(linkUrl: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
        val packageManager = context?.packageManager
        // context is null once the fragment is detached, and in that case the link is ignored.
        if (packageManager != null && browserIntent.resolveActivity(packageManager) != null) {
            startActivity(browserIntent)
        }
    }
}
