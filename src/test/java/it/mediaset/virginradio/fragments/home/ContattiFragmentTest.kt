/*
 * Robolectric test of the contacts section, opened from the menu. Each button is clicked and the
 * intents it starts are read from Screens.started. That call is made once, with its result
 * ignored, before the clicks, so only intents from the clicks are compared.
 */
package it.mediaset.virginradio.fragments.home

import android.content.Intent
import android.view.View
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ContattiFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Menu > Contatti: the social pages, a call (dialer), a mail and a WhatsApp message to the studio. */
    @Test
    fun contacts() {
        Screens.installBrowser()
        val activity = StartTest.launchHome().get()
        UserTaps.menu(activity, R.id.sectionMenuContatti)
        val screen = UserTaps.shown<ContattiFragment>(activity).requireView()
        Screens.started()
        for (id in listOf(R.id.buttonContattiTwitter, R.id.buttonContattiInstagram, R.id.buttonContattiFacebook)) {
            // The three social buttons are clicked in this order, and the list below expects their
            // links in the same order.
            screen.findViewById<View>(id).performClick()
        }
        assertEquals(listOf("https://twitter.com/examplestation", "https://www.instagram.com/examplestation",
            "https://www.facebook.com/examplestation/"), Screens.started().map { it.dataString })

        screen.findViewById<View>(R.id.buttonContattiCall).performClick()
        val call = Screens.started().single()
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs
        // no call permission.
        assertEquals(Intent.ACTION_DIAL to "tel:390200000000", call.action to call.dataString)

        screen.findViewById<View>(R.id.buttonContattiMail).performClick()
        // Mail goes through a chooser, so the SENDTO intent is unwrapped from EXTRA_INTENT and
        // checked by scheme and address.
        val mail = Screens.started().single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto", "info@station.example"), listOf(mail.action, mail.data!!.scheme, mail.data!!.schemeSpecificPart))

        screen.findViewById<View>(R.id.buttonContattiWhattsapp).performClick()
        var message = emptyList<Intent>()
        // The WhatsApp message starts asynchronously, so the test waits until something is started
        // and keeps the list it read.
        HostClock.runUntil { message = Screens.started(); message.isNotEmpty() }
        // single() also proves that exactly one intent was started.
        assertEquals("https://api.whatsapp.com/send?phone=390200000000", message.single().dataString)
    }
}
