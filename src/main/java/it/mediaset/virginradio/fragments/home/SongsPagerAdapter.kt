/*
 * Supplies one pager page per song, each showing the song's cover art and an animated histogram.
 * instantiateItem inflates and attaches a page and returns that view as its key. isViewFromObject
 * compares the key by identity, and destroyItem removes it. Only the page at position 0 shows and
 * runs the histogram animation.
 */
package it.mediaset.virginradio.fragments.home

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.CustomPagerAdapter
import it.mediaset.virginradio.view.setVisibleOrInvisible

class SongsPagerAdapter(val app: RadioApplication, val values: List<Song>) : CustomPagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Inflated without attaching, so it can be added explicitly below and returned as the page
        // key.
        val layout = LayoutInflater.from(app).inflate(R.layout.item_song, collection, false) as ViewGroup
        val song = values[position]

        val artworkView = layout.findViewById<ImageView>(it.froggy.android.virginradio.R.id.imageSongArtwork)
        val visualizer = layout.findViewById<ImageView>(it.froggy.android.virginradio.R.id.imageHistogram)

        Glide.with(app)
                .load(if (song.copertina.isNullOrEmpty()) null else song.copertina)
                .placeholder(R.drawable.drawable_placeholder_big)
                .into(artworkView)

        // Each page's click opens the menu for its own song, captured when the page is built.
        artworkView.setOnClickListener {
            NavigationManager.that.openMenuSong(app, song)
        }

        collection.addView(layout)

        // Position 0 counts as selected; every other page passes false, so its histogram is
        // hidden.
        val selected = position == 0
        visualizer.setVisibleOrInvisible(selected)
        // The histogram image must hold an AnimatedVectorDrawable, or this cast throws. The
        // isRunning check keeps an animation that is already running from being started again.
        val animatedVector = visualizer.drawable as AnimatedVectorDrawable
        if (selected && !animatedVector.isRunning) {
            animatedVector.start()
        }

        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return values.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view === `object`
    }
}
