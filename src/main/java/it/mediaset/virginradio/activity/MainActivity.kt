/*
 * Hosts the app's main screen: a two-page pager (home and news), a bottom sheet that shows either
 * the menu or a song's detail, a now-playing widget with a seek overlay, and a stack of section
 * fragments added over the pager. onCreate launches the splash screen and, through update(true),
 * joins the init, stream-info and notification-preference requests with the splash result, so
 * updateData runs only after the splash has returned and all three requests have emitted.
 * Navigation commands from the app object reach changeSection, which clears or pushes fragments
 * tagged by back-stack depth, and onBackStackChanged reads those tags to show or hide the player
 * widget. Analytics run through track(), reached from page changes, onResume, updateData and the
 * home menu entry. Subscriptions are kept in the onCreateSubscriptions and onStartSubscriptions
 * containers.
 */
package it.mediaset.virginradio.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import it.mediaset.lab.consent.kit.RTILabConsentKit
import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.alarms.AlertForSong
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.api.MediasetRadioAPIController
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.NotificationPreferenceResponse
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.api.StreamInfo
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.firebase.HOME_ADUNIT_KEY
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.common.BaseActivity
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.fragments.MenuFragment
import it.mediaset.virginradio.fragments.home.AddEditSvegliaFragment
import it.mediaset.virginradio.fragments.home.ContattiFragment
import it.mediaset.virginradio.fragments.home.FotoVideoFragment
import it.mediaset.virginradio.fragments.home.HomeFragment
import it.mediaset.virginradio.fragments.home.ImpostazioniFragment
import it.mediaset.virginradio.fragments.home.MediaDettaglioFragment
import it.mediaset.virginradio.fragments.home.NewsDettaglioFragment
import it.mediaset.virginradio.fragments.home.NewsFragment
import it.mediaset.virginradio.fragments.home.PalinsestoDettaglioFragment
import it.mediaset.virginradio.fragments.home.PalinsestoFragment
import it.mediaset.virginradio.fragments.home.PodcastAudiosFragment
import it.mediaset.virginradio.fragments.home.PodcastFragment
import it.mediaset.virginradio.fragments.home.PreferitiFragment
import it.mediaset.virginradio.fragments.home.ReplicheDelProgrammaFragment
import it.mediaset.virginradio.fragments.home.ReplicheFragment
import it.mediaset.virginradio.fragments.home.RockNewsFragment
import it.mediaset.virginradio.fragments.home.SleepTimeFragment
import it.mediaset.virginradio.fragments.home.SongDetailFragment
import it.mediaset.virginradio.fragments.home.SveglieFragment
import it.mediaset.virginradio.fragments.home.WebradioFragment
import it.mediaset.virginradio.util.AdvProvider
import it.mediaset.virginradio.view.LoadingProgressScreen
import it.mediaset.virginradio.view.NowPlayingWidget
import it.mediaset.virginradio.view.SpecialViewPager
import it.mediaset.virginradio.view.isVisible
import it.mediaset.virginradio.view.setVisibleOrGone
import org.joda.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Listens to back-stack changes so the player widget's visibility follows the top section
 * fragment; registered in onCreate and removed in onDestroy.
 */
class MainActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the splash and TV screens
     * apart by them.
     */
    private val REQUEST_SPLASH = 52
    private val REQUEST_PERMISSIONS = 53
    private val REQUEST_TV = 54

    /**
     * Exposes the current-program subject; track() subscribes to it for live-page analytics while
     * the home page is showing.
     */
    fun getObservableProgramInHomeSection(): BehaviorSubject<Programma> {
        return observableProgramInHomeSection
    }

    /**
     * A BehaviorSubject replays its last value to each new subscriber, so a fresh track()
     * subscription gets the current program at once.
     */
    private val observableProgramInHomeSection = BehaviorSubject.create<Programma>()
    /**
     * Holds false once the splash is launched and true once its result returns; update(true) waits
     * for a true value before applying the API responses.
     */
    private val observableSplashEnded = BehaviorSubject.create<Boolean>()
    /**
     * Only true values are ever pushed, so the subject stays empty until the media session first
     * connects.
     */
    private val observableMediaConnected = BehaviorSubject.create<Boolean>()

    private var _bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var _menuFragment: MenuFragment? = null
    private var _songDetailFragment: SongDetailFragment? = null
    private var _sectionAdapter: MainPagerAdapter? = null
    private var _currentProgramSubscription: Disposable? = null
    /**
     * When true, the next onResume skips tracking; onResume resets it after every check.
     */
    private var _ignoreNextTrack: Boolean = false
    /**
     * Set when the TV section pauses live playback, so playback can restart when the TV activity
     * returns.
     */
    private var _resumePlayer: Boolean = false
    /**
     * Mirrors the playback-state observer: true only for STATE_PLAYING, false for buffering,
     * paused or stopped.
     */
    private var _isPlaying: Boolean = false
    /**
     * Looked up on first use, which is after setContentView in onCreate; reading it earlier would
     * find no view.
     */
    private val progressView by lazy { findViewById<LoadingProgressScreen>(it.froggy.android.virginradio.R.id.loadingProgressScreen) }
    /**
     * Fade-in for the seek overlay, 0 to 1 over 350 ms; one instance is reused, with its update
     * listeners replaced before each start.
     */
    val alphaAnimator by lazy {
        val valueAnimator = ObjectAnimator.ofFloat(0f, 1f)

        valueAnimator.duration = 350
        valueAnimator.interpolator = LinearInterpolator()

        valueAnimator
    }
    /**
     * Fade-out for the seek overlay, 1 to 0 over 250 ms, reused the same way as the fade-in.
     */
    val alphaAnimatorReverse by lazy {
        val valueAnimator = ObjectAnimator.ofFloat(1f, 0f)

        valueAnimator.duration = 250
        valueAnimator.interpolator = LinearInterpolator()

        valueAnimator
    }


    /**
     * Reads the first-interstitial flag before setting it to true at the end, so every later call
     * takes the interstitial branch. The ad is requested only when the flag is set and both an ad
     * unit id from remote config and the shared provider exist; then the cover view stays up until
     * the ad is dismissed or fails, and autoplay starts afterwards if enabled. Every other path
     * hides the cover and starts autoplay at once.
     */
    private fun showInterstitialAd() {
        val showFirst = app.showFirstInterstitial.get()
        val provider = AdvProvider.shared
        // Without an interstitial the cover goes and autoplay starts at once.
        val noInterstitial = {
            findViewById<View>(R.id.content_cover).visibility = View.GONE
            if (app.autoplayEnabled.get()) app.playOnAir()
        }

        if (showFirst) {
            //controllo interstial
            //prendo id pubblicitario
            val id = FirebaseRemoteConfigManager.shared.valueFor("adv", AdvSettings::class.java)?.AdUnitsID?.get(HOME_ADUNIT_KEY)

            // A missing remote-config entry, a missing key or an absent provider all lead to the
            // no-interstitial path.
            if (id != null && provider != null) {
                val layout = findViewById<View>(R.id.content_cover)
                layout.visibility = View.VISIBLE

                // Only Dismissed and Error end the wait; other events leave the cover visible, so
                // playback does not start while the ad is on screen.
                provider.requestInterstitial(this, id, null) { event ->

                    when (event) {
                        AdvProvider.InterstitialShowEvent.Dismissed,
                        AdvProvider.InterstitialShowEvent.Error -> {
                            layout.visibility = View.GONE

                            if (app.autoplayEnabled.get()) {
                                app.playOnAir()
                            }
                        }
                        else -> {
                        }
                    }
                }
            } else {
                noInterstitial()
            }
        } else {
            noInterstitial()
        }

        // Set after the branch so this call used the stored value.
        app.showFirstInterstitial.set(true)
    }

    /**
     * Favourites are loaded on start and saved on stop, bracketing the time the activity is
     * visible.
     */
    override fun onStart() {
        super.onStart()

        app.loadFavourites()
    }

    override fun onStop() {
        super.onStop()

        app.saveFavourites()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // The splash is a separate activity; its result, with any result code, marks the splash as
        // ended in onActivityResult.
        startActivityForResult(Intent(this, SplashActivity::class.java), REQUEST_SPLASH)
        // This false is dropped by the filter in update(true), so startup data waits for the true
        // sent when the splash returns.
        observableSplashEnded.onNext(false)

        // The layout must hold a MenuFragment and a SongDetailFragment under these ids, or these
        // casts throw.
        _menuFragment = supportFragmentManager.findFragmentById(R.id.layMenu) as MenuFragment
        _songDetailFragment = supportFragmentManager.findFragmentById(R.id.fragmentDetail) as SongDetailFragment

        //menu in bottom sheet
        _bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.bottomSheet))
        // Hideable with collapse skipped, the sheet moves between hidden and expanded; isMenuOpen
        // counts any non-hidden state as open.
        _bottomSheetBehavior?.isHideable = true
        _bottomSheetBehavior?.skipCollapsed = true
        _bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        //creo adapter viewpager
        _sectionAdapter = MainPagerAdapter(supportFragmentManager)

        //setto viewpager
        findViewById<SpecialViewPager>(R.id.view_pager).offscreenPageLimit = 1
        findViewById<SpecialViewPager>(R.id.view_pager).adapter = _sectionAdapter
        findViewById<SpecialViewPager>(R.id.view_pager).setCurrentItem(MainPagerAdapter.pos.HOME)
        // Swipes and programmatic setCurrentItem calls that change the page both reach
        // onPageChanged with tracking on.
        findViewById<SpecialViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(pos: Int) {
                onPageChanged(pos)
            }
        })

        // The listener was added after the first setCurrentItem, so the initial page is reported
        // here by hand, with tracking off.
        onPageChanged(MainPagerAdapter.pos.HOME, false)

        //ascolto lo stato del player
        app.mediaSessionConnection.playbackState.observe(this, Observer {
            val state = it.state
            _isPlaying = state == PlaybackStateCompat.STATE_PLAYING

            val widgetNowPlaying = findViewById<NowPlayingWidget>(R.id.widgetNowPlaying)
            widgetNowPlaying.updatePlaybackState(it)
        })

        //listen for connection
        app.mediaSessionConnection.isConnected().observe(this, Observer<Boolean> {
            if (it) {
                observableMediaConnected.onNext(it)
            }
        })

        // Every navigation command is handled on the main thread by changeSection; an error prints
        // and ends this subscription, after which no further commands are handled.
        onCreateSubscriptions.add(app.observableNavigationCommand
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    changeSection(it.sectionId, it.data)
                }, {
                    it.printStackTrace()
                })
        )

        // Re-reports the current page without tracking whenever favourites change; program alerts
        // below do the same.
        onCreateSubscriptions.add(app.observableFavourites
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onPageChanged(findViewById<SpecialViewPager>(R.id.view_pager).currentItem, false)
                }
        )

        onCreateSubscriptions.add(app.alertForPrograms.asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onPageChanged(findViewById<SpecialViewPager>(R.id.view_pager).currentItem, false)
                }
        )


        //api
        update(true)

        //listener
        supportFragmentManager.addOnBackStackChangedListener(this)

        //register token
        app.registerNotificationToken()


        //seek
        onCreateSubscriptions.add(findViewById<NowPlayingWidget>(R.id.widgetNowPlaying).observableSeek
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { value: Int ->
                    val duration = Duration(value.toLong())

                    // Each seek value is read as milliseconds by Duration. The overlay fades in
                    // only when it is hidden and the fade-in is not already running, so a burst of
                    // values starts one animation.
                    val seekVisible = isVisible(findViewById<FrameLayout>(R.id.widgetSeekProgress))

                    if (!seekVisible && !alphaAnimator.isStarted) {
                        setVisibleOrGone(findViewById(R.id.widgetSeekProgress), true)
                        findViewById<FrameLayout>(R.id.widgetSeekProgress).alpha = 0f

                        // Listeners are cleared first because the animator is shared; otherwise
                        // each start would stack another listener.
                        alphaAnimator.removeAllUpdateListeners()
                        alphaAnimator.addUpdateListener {
                            val animatedValue = it.animatedValue as Float
                            findViewById<FrameLayout>(R.id.widgetSeekProgress).alpha = animatedValue
                        }
                        alphaAnimator.start()
                    }


                    // Hours are not wrapped; minutes and seconds are taken modulo 60 and
                    // zero-padded. For 3,725,000 ms: hours 1, standardMinutes 62 shows 02,
                    // standardSeconds 3725 shows 05, giving 1:02:05.
                    findViewById<TextView>(R.id.textSeekHour).text = String.format("%1d", duration.standardHours)
                    findViewById<TextView>(R.id.textSeekMinute).text = String.format("%02d", duration.standardMinutes % 60)
                    findViewById<TextView>(R.id.textSeekSeconds).text = String.format("%02d", duration.standardSeconds % 60)
                }
        )
        // A second subscription to the same seek stream fires only after a second with no new
        // value, and fades the overlay out.
        onCreateSubscriptions.add(findViewById<NowPlayingWidget>(R.id.widgetNowPlaying).observableSeek
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { value: Int ->
                    val isHide = !alphaAnimatorReverse.isStarted

                    // Skipped while a fade-out is already running; otherwise the overlay is forced
                    // visible at full alpha so the fade starts from 1.
                    if (isHide) {
                        setVisibleOrGone(findViewById(R.id.widgetSeekProgress), true)
                        findViewById<FrameLayout>(R.id.widgetSeekProgress).alpha = 1f

                        alphaAnimatorReverse.removeAllUpdateListeners()
                        alphaAnimatorReverse.addUpdateListener {
                            val floatValue = it.animatedValue as Float
                            findViewById<FrameLayout>(R.id.widgetSeekProgress).alpha = floatValue

                            // The overlay leaves the layout only on the frame whose value is
                            // exactly 0f.
                            if (floatValue == 0f) {
                                setVisibleOrGone(findViewById(R.id.widgetSeekProgress), false)
                            }
                        }
                        alphaAnimatorReverse.start()
                    }
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the listener added in onCreate.
        supportFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Tracks only when no section fragment covers the pager; the skip flag suppresses at most
        // one call and is cleared on every resume.
        if (supportFragmentManager.backStackEntryCount == 0 && !_ignoreNextTrack) {
            track()
        }
        _ignoreNextTrack = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.isNotEmpty()) {
                val grantResult = grantResults[0]
            }
        }
    }

    /**
     * Applies the startup responses: builds the song-alert set from notification preferences,
     * hands init and stream info to the app, shows the data and then the news hint after short
     * delays, and wires the metadata and schedule-refresh streams. Called from update(true) once
     * the splash has ended and all three requests have emitted.
     */
    fun updateData(init: MediasetRadioAPIController.Init?, stream: StreamInfo?, notifications: List<NotificationPreferenceResponse>?) {
        //notifiche
        if (notifications != null) {
            //estraggo motifiche song
            val alerts = notifications
                    .filter { it.custom != null && !it.custom!!.isBlank() }
                    .map { notification: NotificationPreferenceResponse -> notification.custom!! }

            // Only preferences with a non-blank custom value count, and the set drops duplicates:
            // customs "a", "", null, "a" give {a}.
            val alertForSong = AlertForSong(alerts.toMutableSet())
            app.alertForSongs.set(alertForSong)
        }

        //inizializzazione
        app.manageResponse(init)
        // update(true) always supplies a stream value, since a failed stream request becomes an
        // empty StreamInfo.
        app.updateStreamInfo(stream!!)

        // Two chained 500 ms delays: the data screen appears about 500 ms after this call and the
        // news hint about 500 ms after that.
        onCreateSubscriptions.add(
                Observable.just(true).delay(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            progressView.showData()

                            Observable.just(true).delay(500, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        showNewsHint()
                                    }
                        }
        )
        //state change
        onCreateSubscriptions.add(app.observableMetadataChanged
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each metadata change asks for a schedule refresh: update(false, true) pushes
                    // into observablePalinsestoRequest.
                    update(false, true)
                }
        )

        //aggiornamento palinsesto su richiesta
        onCreateSubscriptions.addAll(
                observablePalinsestoRequest
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Each request starts a new schedule call and publishes the result on
                            // app.observablePalinsesti; errors are ignored.
                            app.apiController.api.palinsesto("ws_apps_vrg")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        app.observablePalinsesti.onNext(it?.palinsesto!!)
                                    }, {

                                    })
                        }
        )


        // A null init skips the interstitial, widget clicks and tracking, though the steps above
        // have already run.
        if (init != null) {
            showInterstitialAd()

            //abilita widget
            findViewById<NowPlayingWidget>(R.id.widgetNowPlaying).enableClicks = true


            track()
        }
    }

    /**
     * Nudges the pager to show that a second page exists. Over 500 ms the value falls from 1 to 0;
     * while it is above 0.2, each frame drags the content 7 px left, toward the news page, then
     * nothing happens until the frame at exactly 0 ends the drag. Exceptions, such as a drag call
     * when no fake drag is active, are printed and ignored.
     */
    fun showNewsHint() {
        findViewById<SpecialViewPager>(R.id.view_pager).beginFakeDrag()
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 500
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            try {
                if (it.animatedValue as Float > 0.2) {
                    findViewById<SpecialViewPager>(R.id.view_pager).fakeDragBy(-7f)
                } else if (it.animatedValue as Float == 0f) {
                    findViewById<SpecialViewPager>(R.id.view_pager).endFakeDrag()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        animator.start()
    }

    //observers
    private val observablePalinsestoRequest = PublishSubject.create<Boolean>()

    /**
     * With setupRadio, shows loading and starts the joined startup requests; with only palinsesto,
     * asks for a schedule refresh. With both true, only the setup branch runs.
     */
    fun update(setupRadio: Boolean = false, palinsesto: Boolean = false) {
        if (setupRadio) {
            progressView.showLoading()
            val apiCall = app.apiController.init()

            // Stream-info failures become an empty StreamInfo so they don't fail the startup join;
            // init or notification failures do.
            val icyCall = app.apiController.api
                    .streamInfo("http://titoli.stream.example/Stream.mp3", "105_VIRGIN_")
                    .onErrorResumeNext(Observable.just(StreamInfo()))

            val notificationRegistration = app.apiController.api.notificationPreferencesList(app.notificationToken.get())

            // combineLatest emits only after each of the three sources has emitted at least once,
            // combining their latest values into a Triple.
            val allResponses = Observable.combineLatest<MediasetRadioAPIController.Init, StreamInfo, List<NotificationPreferenceResponse>, Triple<MediasetRadioAPIController.Init?, StreamInfo, List<NotificationPreferenceResponse>?>>(
                    apiCall, icyCall, notificationRegistration,
                    io.reactivex.functions.Function3 { t1, t2, t3 -> Triple(t1, t2, t3) }
            )

            // Joining with the filtered splash subject holds the data until the splash has ended;
            // because the subject replays, a true sent before the data arrives still releases it.
            val allData = Observable.combineLatest(observableSplashEnded.filter { it == true }, allResponses,
                    BiFunction { _: Boolean, data: Triple<MediasetRadioAPIController.Init?, StreamInfo, List<NotificationPreferenceResponse>?> ->
                        data
                    }
            )

            onCreateSubscriptions.add(allData
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Consent is requested before the data is applied.
                        askConsent()

                        updateData(it.first, it.second, it.third)

                    }, {
                        it.printStackTrace()
                        // Retry re-runs the whole setup; the splash subject still holds true, so
                        // the retried data is not held back by the splash.
                        progressView.showError("Non sono riuscito a caricare il palinsesto")
                        progressView.onRetryListener = {
                            update(true)
                        }
                    }))
        }

        if (!setupRadio && palinsesto) {
            observablePalinsestoRequest.onNext(true)
        }
    }

    /**
     * Tracks the page the pager shows: home subscribes to the current-program subject for
     * live-page analytics, news delegates to the app, and other positions do nothing.
     */
    fun track() {
        val pagePos = findViewById<SpecialViewPager>(R.id.view_pager).currentItem
        when (pagePos) {
            MainPagerAdapter.pos.HOME -> {
                //tracciamento diretta
                _currentProgramSubscription?.dispose()

                // The previous subscription is disposed so only one live-page tracker exists. The
                // BehaviorSubject replays the current program at once, and each later program is
                // tracked as well while the home page is what the user sees (no section over it).
                _currentProgramSubscription = observableProgramInHomeSection
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { supportFragmentManager.backStackEntryCount == 0 &&
                                findViewById<SpecialViewPager>(R.id.view_pager).currentItem == MainPagerAdapter.pos.HOME }
                        .subscribe { program: Programma ->
                            AnalyticsHelper.shared.trackPage(
                                    this,
                                    "homepage/Diretta",
                                    program.nome_programma,
                                    null,
                                    AnalyticsContentType.LIVE_PAGE,
                                    program.id_programma,
                                    program.nome_programma,
                                    AnalyticsPageType.HOME_PAGE,
                                    program.share?.url,
                                    null,
                                    null
                            )
                        }
            }
            MainPagerAdapter.pos.NEWS -> app.trackRockNews()
        }
    }

    /**
     * track() reads the pager's current item rather than this position, so position only decides
     * whether anything happens.
     */
    fun onPageChanged(position: Int, track: Boolean = true) {
        when (position) {
            MainPagerAdapter.pos.HOME -> if (track) track()
            MainPagerAdapter.pos.NEWS -> if (track) track()
        }
    }

    /**
     * Fragments are tagged with the back-stack count at the time they were added, so the top entry
     * has tag count minus 1; with three entries, tag "2" is looked up. The widget shows when the
     * stack is empty, when the tag finds no BaseFragment, or when that fragment's
     * paddingForPlayerWidget is true; null or false hides it.
     */
    override fun onBackStackChanged() {
        var showWidget = true
        val pos = supportFragmentManager.backStackEntryCount - 1

        if (pos >= 0) {
            val fragment = supportFragmentManager.findFragmentByTag(pos.toString())
            if (fragment != null && fragment is BaseFragment) {
                showWidget = fragment.paddingForPlayerWidget == true
            }
        }

        val widget = findViewById<NowPlayingWidget>(R.id.widgetNowPlaying)
        setVisibleOrGone(widget, showWidget)
    }

    /**
     * Opens the URL only if some activity handles ACTION_VIEW for it; otherwise nothing happens.
     */
    public fun openLink(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Maps a section id to an action. Top-level menu entries clear the back stack and usually push
     * one fragment, detail sections push on top of the current stack, and some ids only open
     * external apps or do nothing. Afterwards the menu sheet closes, except for sectionMenuOpen
     * and sectionMenuSongDetailOpen, which expand it with the menu or the song detail. An unknown
     * id only closes the menu.
     */
    fun changeSection(sectionId: Int, data: Any?) {
        var fragment: BaseFragment? = null
        var closeMenu: Boolean = true
        var popBack = false
        var song: Song? = null

        when (sectionId) {
            R.id.sectionAddEditSveglia -> {
                // data must be the type each branch casts to, or null; any other type throws
                // ClassCastException.
                fragment = AddEditSvegliaFragment.instance.new(data as Alarm?)
            }
            R.id.sectionMediaDettaglio -> fragment = MediaDettaglioFragment.instance.new(data as MediaItem?)
            it.froggy.android.virginradio.R.id.sectionMenuClose -> {
            }
            it.froggy.android.virginradio.R.id.sectionMenuConcorsi -> {
                openLink("https://www.radio.example/sezioni/1109/concorsi")
            }
            it.froggy.android.virginradio.R.id.sectionMenuContatti -> {
                fragment = ContattiFragment.instance.new()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuFotoVideo -> {
                fragment = FotoVideoFragment.instance.new()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuHome -> {
                // Choosing home while already on home tracks directly, because setCurrentItem to
                // the same page fires no page-selected event.
                if (findViewById<SpecialViewPager>(R.id.view_pager).currentItem == MainPagerAdapter.pos.HOME) {
                    track()
                }
                findViewById<SpecialViewPager>(R.id.view_pager).setCurrentItem(MainPagerAdapter.pos.HOME)
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuImpostazioni -> {
                fragment = ImpostazioniFragment.instance.new()

                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuLogin -> {
            }
            it.froggy.android.virginradio.R.id.sectionMenuLogout -> {
            }
            it.froggy.android.virginradio.R.id.sectionMenuNews -> {
                fragment = NewsFragment.instance.new_()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuOpen -> {
                closeMenu = false
            }
            it.froggy.android.virginradio.R.id.sectionMenuPalinsesto -> {
                fragment = PalinsestoFragment.instance.new()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuPodcast -> {
                fragment = PodcastFragment.instance.new()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuPreferiti -> {
                fragment = PreferitiFragment.instance.new_()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuRepliche -> {
                fragment = ReplicheFragment.instance.new()
                popBack = true
            }
            R.id.sectionMenuSongDetailOpen -> {
                song = data as Song?
                closeMenu = false
            }
            it.froggy.android.virginradio.R.id.sectionMenuSveglia -> {
                fragment = SveglieFragment.instance.new()
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuVirginTv -> {
                // Live playback is paused and flagged so the TV result in onActivityResult
                // restarts it.
                if (_isPlaying) {
                    _resumePlayer = true
                    app.pause()
                }
                //start stream url
                val streamUrl = FirebaseRemoteConfigManager.shared.getString("liveStreaming")
                if (!streamUrl.isBlank()) {
                    val intent = WebviewVideoActivity.getIntent(app, streamUrl)
                    startActivityForResult(intent, REQUEST_TV)
                }
                popBack = true
            }
            it.froggy.android.virginradio.R.id.sectionMenuWebRadio -> {
                fragment = WebradioFragment.instance.new()
                popBack = true
            }
            R.id.sectionNewsDettaglio -> {
                fragment = NewsDettaglioFragment.instance.new_(data as News?)
            }
            R.id.sectionPalinsestoDettaglio -> {
                fragment = PalinsestoDettaglioFragment.instance.new_(data as Programma?)
            }
            R.id.sectionPodcastAudio -> {
                // A null pair passes two nulls to the fragment.
                val pair = data as Pair<String, String>?
                fragment = PodcastAudiosFragment.instance.new(pair?.first, pair?.second)
            }
            R.id.sectionReplicheProgramma -> {
                // The check against ProgrammaReplica? also matches null, so null data takes the
                // first branch; a String takes the second, and any other type adds no fragment.
                if (data is ProgrammaReplica?) {
                    fragment = ReplicheDelProgrammaFragment.instance.new(data)
                } else if (data is String) {
                    fragment = ReplicheDelProgrammaFragment.instance.new(data)
                }
            }
            R.id.sectionSleepTime -> {
                fragment = SleepTimeFragment.instance.new()
            }
            R.id.sectionSmsDiretta -> {
                //messaggio via whatsapp, altrimenti sms
                try {
                    // If starting the messaging intent throws, for example when no app handles it,
                    // an SMS chooser is shown instead.
                    var sendIntent = Intent(Intent.ACTION_VIEW)
                    sendIntent.data = Uri.parse("https://api.whatsapp.com/send?phone=390200000000")
                    startActivity(sendIntent)
                } catch (e: Exception) {
                    val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "390200000000"))
                    smsIntent.putExtra("sms_body", "")
                    startActivity(Intent.createChooser(smsIntent, "Manda un messaggio a Example Radio"))
                }
                popBack = true
            }
        }

        if (popBack) {
            // Pops every entry back to the pager before any new fragment is added; popping
            // immediately means the tag computed below sees an empty stack and is "0".
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        if (fragment != null) {
            // The tag equals the stack depth before adding, which is what onBackStackChanged looks
            // up.
            val tag = "${supportFragmentManager.backStackEntryCount}"

            // Added rather than replaced, so the pager and earlier sections stay underneath;
            // commitAllowingStateLoss does not throw if state was already saved.
            supportFragmentManager.beginTransaction().setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            )
                    .add(R.id.fragmentHomeContainer, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss()
        }

        if (closeMenu) {
            menuClose()
        } else {
            menuOpen(song)
        }
    }


    /**
     * Order matters: an open menu closes first; then, with no sections open and a non-home page
     * showing, the pager returns to home; otherwise the default handling pops a section or
     * finishes the activity.
     */
    override fun onBackPressed() {
        if (isMenuOpen()) {
            menuClose()
        } else {
            if (supportFragmentManager.backStackEntryCount == 0 && findViewById<SpecialViewPager>(R.id.view_pager).currentItem != MainPagerAdapter.pos.HOME) {
                findViewById<SpecialViewPager>(R.id.view_pager).setCurrentItem(MainPagerAdapter.pos.HOME)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Dragging and settling states count as open, not just expanded.
     */
    private fun isMenuOpen(): Boolean {
        return !(_bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun menuClose() {
        _bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Exactly one container shows: the menu when song is null, the song detail otherwise; the
     * detail fragment is updated in both cases.
     */
    private fun menuOpen(song: Song?) {
        setVisibleOrGone(findViewById<FrameLayout>(R.id.containerMenu), song == null)
        setVisibleOrGone(findViewById<FrameLayout>(R.id.containerSongDetail), song != null)
        _songDetailFragment?.update(song)
        _bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Any position other than NEWS yields a home fragment; the adapter creates a fragment when a
     * page needs one.
     */
    class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                pos.NEWS -> RockNewsFragment()
                else -> HomeFragment.instance.new_()
            }
        }

        override fun getCount() = 2

        /**
         * Page indices shared by the pager setup, tracking and back handling.
         */
        object pos {
            const val HOME = 0
            const val NEWS = 1
        }
    }

    /**
     * Waits for the consent kit to be ready, then asks for consent; the subscription is held in
     * onStartSubscriptions.
     */
    private fun askConsent() {
        onStartSubscriptions.add(
                RTILabConsentKit.getInstance()
                        .ready()
                        .andThen(RTILabConsentKit.getInstance().askConsent(this))
                        .subscribe({
                            print("Show consent")
                        }, {
                            Log.e("MainActivity", "manageConsentKitConfig error: " + it.localizedMessage)
                            it.printStackTrace()
                        })
        )
    }

    /**
     * Any result code from the splash counts as ended, so a cancelled splash still releases the
     * startup data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TV) {
            // Restarts playback only if the TV section paused it, clearing the flag first.
            if (_resumePlayer) {
                _resumePlayer = false
                app.play()
            }
        } else if (requestCode == REQUEST_SPLASH) {
            observableSplashEnded.onNext(true)
        }
    }
}
