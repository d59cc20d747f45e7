/*
 * Plays a bundled splash video full screen and closes the activity only after two events have both
 * arrived: the video reaching its end and the application's SDK initialization signal. Each event
 * is pushed into its own subject, and combineLatest emits only once both subjects have emitted at
 * least once, which triggers finish(). The player is built and started in onCreate and released in
 * onDestroy, and the back button is ignored while the splash is showing.
 */
package it.mediaset.virginradio.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.common.BaseActivity
import kotlinx.android.synthetic.main.fragment_splash.*

class SplashActivity : BaseActivity() {
    // Relays the application's initialization value; being a PublishSubject, it does not replay
    // values emitted before combineLatest subscribes.
    private val rtiSDKInitialized = PublishSubject.create<Boolean>()
    private val playerFinished = PublishSubject.create<Boolean>()

    private fun hideSystemUi() {
        // Flags are combined with bitwise or; immersive mode keeps the navigation and status bars
        // hidden until the user swipes.
        videoView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_splash)
        // Close the splash once both the SDK is initialized and the video has ended
        onCreateSubscriptions.add(Observable.combineLatest(rtiSDKInitialized,
            playerFinished,
            BiFunction<Boolean, Boolean, Boolean> { init, finished -> init })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.d("SplasActivity", "Combine RTISDK init event and player end event")
                finish()
            })
        // Zoom fills the view while keeping the aspect ratio, cropping the edges that overflow.
        videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        val player = SimpleExoPlayer.Builder(this).build()
        videoView.player = player

        val dataSourceFactory = DefaultDataSourceFactory(this, null)
        player.playWhenReady = true

        // The asset scheme reads the file from the APK's assets folder.
        val audioSource = MediaItem.fromUri(Uri.parse("asset:///videos/virgin_splash.mp4"))

        val mediaSource: MediaSource = DefaultMediaSourceFactory(dataSourceFactory, DefaultExtractorsFactory())
            .createMediaSource(audioSource)

        // Playback starts at position 0 ms.
        player.setMediaSource(mediaSource, 0)
        player.prepare()
        player.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Without repeat mode, this is reached once when playback ends.
                if (playbackState == Player.STATE_ENDED) {
                    playerFinished.onNext(true)
                }
            }
        })

        (application as? RadioApplication)?.rtiSDKInitialized?.let {
            // If the application is not a RadioApplication or the stream is null, the SDK subject
            // never emits and the splash never closes.
            onCreateSubscriptions.add(it.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    rtiSDKInitialized.onNext(it)
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume because the system bars can return while the activity is in
        // the background.
        hideSystemUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.player?.release()
    }

    // Back presses are swallowed so the user cannot skip the splash.
    override fun onBackPressed() {
        // do nothing
    }
}
