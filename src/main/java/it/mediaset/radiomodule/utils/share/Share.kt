/*
 * Builds plain-text share intents, and a browser intent, for the module's content. The public
 * shareStuff picks title, description and link by runtime type, mostly from the item's share
 * block. A private overload flattens their HTML and opens the system chooser. The Song branch uses
 * a two-text overload that shares only its composed message. openBrowser opens a URL in whichever
 * app can view it.
 */
package it.mediaset.radiomodule.utils.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html

import it.mediaset.radiomodule.api.DettaglioProgramma
import it.mediaset.radiomodule.api.Gallery
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.Playlist
import it.mediaset.radiomodule.api.PlaylistBrano
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.Share
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.api.Video
import it.mediaset.radiomodule.application.RadioApplication

/**
 * Dispatches on the runtime type. The first matching branch wins. A null value or an unmatched
 * type returns without opening any share sheet.
 */
fun shareStuff(activity: Context, any:Any?){
    if (any==null){
        return
    }
    // Share is tested first, so a value that is itself a share block uses its own fields.
    if (any is Share){
        shareStuff(activity,
                any.titolo,
                any.descrizione,
                any.url)
    } else if (any is Programma){
        // Each share?. read gives null when the item has no share block; with all three null, the
        // shared text is just two newlines.
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is DettaglioProgramma) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is News) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is ProgrammaReplica) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is PodcastAudioStreaming) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is Radio) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is Video) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is Gallery) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is Playlist) {
        shareStuff(activity,
                any.share?.titolo,
                any.share?.descrizione,
                any.share?.url)
    } else if (any is PlaylistBrano) {
        // A song entry has no share block, so the artist stands in for the description and the
        // store link for the URL.
        shareStuff(activity,
                any.titolo,
                any.artista,
                any.store_google_play)
    } else if (any is Trasmissione) {
        // Transmissions keep their share data in shareTrasmissione rather than share.
        shareStuff(activity,
                any.shareTrasmissione?.titolo,
                any.shareTrasmissione?.descrizione,
                any.shareTrasmissione?.url)
    } else if (any is Song) {
        // Requires the application to be a RadioApplication; any other type makes this cast throw.
        val application = activity.applicationContext as RadioApplication
        // Only the second argument reaches the shared text; the title is converted but not
        // included.
        shareStuff(activity,
                any.brano,
                "Sto ascoltando il brano ${any.brano} su ${application.configRadioName}. Scarica l'app!\n${application.configRadioAppLinkPlaystore}")
    }
}
private fun shareStuff(activity: Context,
                       title:String?,
                       description:String?,
                       url: String?){
    // Null parts become empty strings, so the text is always three lines. For example, "A", null,
    // "u" gives "A\n\nu". HTML is flattened because the type is text/plain.
    val titolo=Html.fromHtml(title ?: "").toString()
    val descrizione=Html.fromHtml(description ?: "").toString()
    val link=url ?: ""
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(
        Intent.EXTRA_TEXT,
        "$titolo\n$descrizione\n$link"
    )
    // The caller may pass any Context, and a non-Activity context can only start an activity in a
    // new task.
    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    shareIntent.type = "text/plain"

    // The chooser makes the system show the app picker every time instead of a remembered default.
    val shareIntentFinal = Intent.createChooser(shareIntent, "Condividi")
    // The chooser is the intent actually started, so it needs the new-task flag as well.
    shareIntentFinal.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    activity.startActivity(shareIntentFinal)

}
private fun shareStuff(activity: Context,
                       title:String?,
                       description:String?){
    val titolo= if (title!=null) Html.fromHtml(title).toString() else ""
    val descrizione= if (description!=null) Html.fromHtml(description).toString() else ""
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    // The text is the flattened description alone; a null description shares an empty string.
    shareIntent.putExtra(
        Intent.EXTRA_TEXT,
        "$descrizione"
    )
    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    shareIntent.type = "text/plain"

    // Uses the same chooser and new-task flags as the three-part overload, so it also works from
    // any Context.
    val shareIntentFinal = Intent.createChooser(shareIntent, "Condividi")
    shareIntentFinal.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    activity.startActivity(shareIntentFinal)

}
fun openBrowser(activity: Context, url: String?) {
    // A null url returns before any intent is built. Uri.parse does not validate its input, so a
    // malformed URL fails only at resolution.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: return))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // Starts only when some app can handle the URI. Otherwise it silently does nothing instead of
    // throwing ActivityNotFoundException.
    if (intent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(intent)
    }
}
