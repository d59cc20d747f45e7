/*
 * Turns each navigation request into a NavigationCommand pushed on VirginRadioApplication's
 * observableNavigationCommand. Screens call the that object's methods with the app and whatever
 * the target section needs. Each public method fixes the section id and the payload type, and the
 * subscriber must cast data to match the id.
 */
package it.mediaset.virginradio.navigation

import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.application.VirginRadioApplication

/**
 * Sends navigation commands to MainActivity through the application's observableNavigationCommand.
 */
class NavigationManager {

    object that {

        /**
         * The cast is a precondition: an app that is not a VirginRadioApplication throws
         * ClassCastException. data defaults to null for sections opened without a payload.
         */
        private fun send(app: RadioApplication, sectionId: Int, data: Any? = null) {
            (app as VirginRadioApplication).observableNavigationCommand.onNext(NavigationCommand(sectionId, data))
        }

        /**
         * Any section id with no payload; the named methods below are the typed forms.
         */
        fun goSection(app: RadioApplication, sectionId: Int) = send(app, sectionId)

        fun goSectionNewsDettaglio(app: RadioApplication, news: News) = send(app, R.id.sectionNewsDettaglio, news)

        fun goSectionPalinsenstoDettaglio(app: RadioApplication, programma: Programma) =
            send(app, R.id.sectionPalinsestoDettaglio, programma)

        /**
         * The podcast goes as Pair(slug, name).
         */
        fun goSectionPodcastAudio(app: RadioApplication, slug: String?, name: String?) =
            send(app, R.id.sectionPodcastAudio, Pair(slug, name))

        fun goSectionReplicheDelProgramma(app: RadioApplication, programma: ProgrammaReplica) =
            send(app, R.id.sectionReplicheProgramma, programma)

        /**
         * The same section as the ProgrammaReplica overload, but with only an id, so the receiver
         * gets either a ProgrammaReplica or a String? (possibly null) as data and must check
         * which.
         */
        fun goSectionReplicheDelProgramma(app: RadioApplication, programmaId: String?) =
            send(app, R.id.sectionReplicheProgramma, programmaId)

        fun goSectionMediaDettaglio(app: RadioApplication, item: MediaItem) = send(app, R.id.sectionMediaDettaglio, item)

        /**
         * A null alarm opens the screen for a new one.
         */
        fun goSectionAddEditSveglia(app: RadioApplication, alarm: Alarm?) = send(app, R.id.sectionAddEditSveglia, alarm)

        /**
         * Sections without a payload send data = null.
         */
        fun goSectionSleepTime(app: RadioApplication) = send(app, R.id.sectionSleepTime)

        fun openMenuSong(app: RadioApplication, song: Song) = send(app, R.id.sectionMenuSongDetailOpen, song)

        fun openVirginTv(app: RadioApplication) = send(app, R.id.sectionMenuVirginTv)

        fun sendSms(app: RadioApplication) = send(app, R.id.sectionSmsDiretta)
    }
}
