/*
 * Shows the settings screen. It records a page view each time the view is inflated, then in
 * onViewCreated wires the autoplay row, a confirmed clearing of song notifications, the
 * sleep-timer entry and, when configuration is loaded, the privacy and cookie policy links.
 * Tapping the row flips the stored autoplay preference, and a subscription kept in
 * onCreateSubscriptions pushes each new value back into the switch.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.radiomodule.utils.share.openBrowser
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager

class ImpostazioniFragment : BaseFragment() {
    object instance {
        /**
         * Builds a fresh fragment with no arguments.
         */
        fun new(): ImpostazioniFragment {
            return ImpostazioniFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every onCreateView, so each re-creation of this view records another page view.
        AnalyticsHelper.shared.trackPage(
            requireContext(),
            "altro",
            null,
            null,
            AnalyticsContentType.DEFAULT,
            "",
            null,
            AnalyticsPageType.HOME_SECTION,
            null,
            null,
            null
        )
        return inflater.inflate(R.layout.fragment_impostazioni, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val autoplayEnabled = app.autoplayEnabled
        // Seeds the switch with the stored value before the subscription below takes over; `!!`
        // throws if the preference holds null.
        requireView().findViewById<Switch>(R.id.switchAutoplay).isChecked= autoplayEnabled.get()!!

        requireView().findViewById<LinearLayout>(R.id.buttonImpostazioniAutoplay).setOnClickListener {
            // Inverts the stored preference, not the switch itself; for example, true becomes
            // false and the subscription then unchecks the switch.
            autoplayEnabled.set(!autoplayEnabled.get()!!)
        }
        requireView().findViewById<ImageView>(R.id.buttonCancellaNotifiche).setOnClickListener {

            val builder = AlertDialog.Builder(lifecycleActivity!!)
            // Only the Ok button clears the notifications; Annulla just closes the dialog.
            builder.setTitle("Conferma")
                .setMessage("Stai eliminando le notifiche per i brani preferiti. Sei sicuro?")
                .setPositiveButton("Ok") { _, _ ->
                    app.alertForSongClear(view)
                }
                .setNegativeButton("Annulla") { _, _ ->

                }
            val dialog = builder.create()
            dialog.show()

        }

        requireView().findViewById<TextView>(R.id.buttonSetSleepTime).setOnClickListener {
            NavigationManager.that.goSectionSleepTime(app)
        }

        // Without loaded configuration, neither policy row gets a listener, so taps on them do
        // nothing.
        if (app.configJson.isSet()) {
            // The URL is read once here, so the listener keeps this value even if the
            // configuration changes later.
            val privacyPolicy = app.configJson.get().privacy_policy
            requireView().findViewById<LinearLayout>(R.id.buttonPrivacyPolicy).setOnClickListener {
                openBrowser(context!!, privacyPolicy)
            }
            val cookiesPolicy = app.configJson.get().cookies_policy
            requireView().findViewById<LinearLayout>(R.id.buttonCookiesPolicy).setOnClickListener {
                openBrowser(context!!, cookiesPolicy)
            }

        }

        // Keep the switch in sync with the stored autoplay preference
        onCreateSubscriptions.add(autoplayEnabled.asObservable().subscribe { value ->
            requireView().findViewById<Switch>(R.id.switchAutoplay).isChecked = value
        })

    }

}
