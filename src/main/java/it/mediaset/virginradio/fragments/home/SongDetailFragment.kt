/*
 * Shows one song's cover, title, artist, album and year, with share and alert buttons. A song
 * arrives through update, which stores it in currentSong. onViewCreated subscribes to
 * app.alertForSongs and re-runs update with that stored song on every emission, so the alert icon
 * and its click behaviour are rebuilt after alerts change. Emissions before the first song is set
 * do nothing.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers

import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setGone

import kotlinx.android.synthetic.main.fragment_song_detail.*

class SongDetailFragment : BaseFragment() {
    object instance {
        fun new(): SongDetailFragment {
            return SongDetailFragment()
        }
    }

    override val paddingForPlayerWidget: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_song_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onCreateSubscriptions.add(app.alertForSongs.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({
            update(currentSong)
        }, {}))
    }

    var currentSong: Song? = null

    fun update(song: Song?) {


        // A null song leaves both the views and currentSong as they were.
        if (song == null) {
            return
        }
        currentSong = song

        // Read once per update call. The alert click listener below uses this captured value, and
        // the alertForSongs subscription refreshes it by calling update again.
        var alert = app.alertForSong(song)

        // An empty cover URL is passed as null, so Glide shows the placeholder instead of trying
        // to load an empty string.
        Glide.with(app)
                .load(if (song.copertina.isNullOrEmpty()) null else song.copertina)
                .placeholder(R.drawable.drawable_placeholder_big)
                .into(imageSongArtwork)

        // The title is trimmed, lowercased, then its first letter is upper-cased: "  LOVE SONG "
        // becomes "Love song".
        textSongName.text = (song.brano?.trim()?.toLowerCase()?.capitalize())
        textAlbumArtist.text = (song.artista)
        textAlbumName.text = (song.album)
        textAlbumYear.text = (song.anno)

        var alertRes = if (alert) R.drawable.alert_selected_30_px else R.drawable.alert_30_px
        buttonShare.setOnClickListener {
            shareStuff(lifecycleActivity!!, song)
        }
        buttonAlert.setImageResource(alertRes)
        // Passes the opposite of the captured alert state, turning the alert off when it was set
        // and on when it was not.
        buttonAlert.setOnClickListener {
            if (alert) {
                app.alertForSong(view, song, false)
            }
            else {
                app.alertForSong(view, song, true)
            }
        }

        // These three buttons are always hidden on this screen, whatever the song.
        buttonLike.setGone(true)
        buttonFuckit.setGone(true)
        buttonPlaystore.setGone(true)

        groupSongDetailInfo.setOnClickListener { _ ->
            NavigationManager.that.goSection(app, it.froggy.android.virginradio.R.id.sectionMenuClose)
        }
    }
}
