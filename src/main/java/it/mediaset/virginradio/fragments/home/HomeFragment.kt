/*
 * Home page fragment. It wires the sleep-timer and SMS buttons to NavigationManager and subscribes
 * to the app's current-programme and latest-songs streams, keeping both subscriptions in
 * onCreateSubscriptions. Each new value reaches update or updateSongs on the main thread. update
 * first pushes the programme to MainActivity's observable, then draws the artwork, title and time
 * range.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers

import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.Song
import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.MainActivity
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager

import kotlinx.android.synthetic.main.fragment_home.*

/**
 * Page 0 of the main pager: the programme on air and the latest songs.
 */
class HomeFragment : BaseFragment() {
    // Factory used in place of the constructor; the fragment takes no arguments.
    object instance {
        fun new_() = HomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonHomeSleepTime.setOnClickListener {
            NavigationManager.that.goSectionSleepTime(app)
        }
        buttonHomeSms.setOnClickListener {
            NavigationManager.that.sendSms(app)
        }

        // The current programme is recomputed every minute; only a change is shown and tracked.
        onCreateSubscriptions.add(app.observableCurrentProgramma.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { update(it) })

        // distinctUntilChanged means an equal song list doesn't replace the adapter, so the pager
        // keeps its position.
        onCreateSubscriptions.add(app.observableLatestSongs.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateSongs(it) })
    }

    fun update(programma: Programma) {
        // MainActivity tracks the home page with the programme pushed here.
        (lifecycleActivity as? MainActivity)?.getObservableProgramInHomeSection()?.onNext(programma)

        // image may be null, and then imageUrl is null too.
        val imageUrl = programma.image?.get(app)
        // A null or empty URL is passed to Glide as null, so no request is made and the
        // placeholder stays.
        Glide.with(this)
            .load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
            .placeholder(R.drawable.drawable_placeholder_big)
            .into(imageHomeProgramArtwork)
        textHomeProgramTitle.text = programma.nome_programma
        // The start uses HH (0–23) and the end kk (1–24), so a programme from 22:00 to midnight
        // reads "22:00 - 24:00" rather than "22:00 - 00:00".
        textHomeProgramSubtitle.text = "${programma.beginTime.toString("HH:mm")} - ${programma.endTime.toString("kk:mm")}"
    }

    // Every call builds a new adapter, so the pager rebuilds all its pages from the new list.
    fun updateSongs(songs: List<Song>) {
        // Page 0 is the song playing now.
        pagerSongs.adapter = SongsPagerAdapter(app, songs)
    }
}
