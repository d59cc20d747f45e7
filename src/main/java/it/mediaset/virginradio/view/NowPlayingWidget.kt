/*
 * A FrameLayout that shows what is playing and offers play/pause, favourite, alert, share and
 * navigation controls. While attached it subscribes to application streams. The combined metadata,
 * programme and latest-songs stream drives update(), which picks one of three layouts by the
 * parsed MusicId. The programme, favourites and alert streams keep the toggles and share button in
 * step. A one-second ticker re-applies the last state passed to updatePlaybackState, so the
 * position text and seek bar only move after someone outside has called it once. Detaching clears
 * every subscription and cancels the glow animation.
 */
package it.mediaset.virginradio.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import it.froggy.android.virginradio.R as AppR
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.navigation.NavigationManager

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.widget_now_playing.view.*

import org.joda.time.Duration

class NowPlayingWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

	/**
	 * Casting the application context fails with ClassCastException if the running Application is
	 * not a RadioApplication.
	 */
	val app: RadioApplication by lazy {
		context.applicationContext as RadioApplication
	}
	/**
	 * Only the exact value false blocks onClick, so null lets clicks through; the default false
	 * makes play/pause and menu taps do nothing until a caller changes it. The other listeners set
	 * in init ignore this flag.
	 */
	var enableClicks: Boolean? = false
	/**
	 * Hot subject that receives a seek target in milliseconds only when the user drags the seek
	 * bar; subscribers added later miss earlier values.
	 */
	val observableSeek = PublishSubject.create<Int>()

	/**
	 * Runs on every ticker tick; it does nothing until a playback state has been stored.
	 */
	private fun updateCurrentPosition() {
		currentPlaybackStateCompat?.also { currentPlaybackStateCompat ->
			updatePlaybackState(currentPlaybackStateCompat)
		}
	}

	/**
	 * Play/pause picks its action from the stored state: null, stopped or buffering starts the
	 * live stream, PLAYING pauses and PAUSED resumes. Before any metadata arrives the tap is
	 * ignored, because init calls update with null metadata.
	 */
	private fun onClick(sender: View) {
		if (enableClicks == false) {
			return
		}
		when (sender.id) {
			AppR.id.buttonPlayPause -> {
				val currentPlaybackStateCompat = currentPlaybackStateCompat
				if (currentMetadataCompat == null)
					return
				if (currentPlaybackStateCompat?.state != PlaybackStateCompat.STATE_PLAYING
						&& currentPlaybackStateCompat?.state != PlaybackStateCompat.STATE_PAUSED) {
					app.playOnAir()
				} else if (currentPlaybackStateCompat?.state == PlaybackStateCompat.STATE_PLAYING) {
					app.pause()
				} else {
					app.play()
				}
			}
			AppR.id.sectionMenuOpen -> {
				NavigationManager.that.goSection(app, AppR.id.sectionMenuOpen)
			}
		}
	}

	/**
	 * The first song in the list is treated as the current one, and its cover is loaded into both
	 * the programme and song images.
	 */
	private fun updateForOnAir(programma: Programma?, latestSongs: List<Song>?) {
		val firstSong = latestSongs?.firstOrNull()
		groupActions.setVisibleOrGone(true)
		buttonDiretta.setVisibleOrGone(false)
		buttonPlayPause.setVisibleOrGone(true)
		imageSongArtwork.setVisibleOrGone(true)
		groupPositionDuration.setVisibleOrGone(false)
		textCurrentProgramTitle.setVisibleOrGone(true)
		textCurrentProgramSubtitle.setVisibleOrGone(false)
		textCurrentSongTitle.setVisibleOrGone(true)
		textCurrentSongSubtitle.setVisibleOrGone(true)
		groupProgress.setVisibleOrGone(false)
		textCurrentSongTitle.text = firstSong?.artista
		// The track name is normalised to sentence case, e.g. "  HELLO WORLD " becomes "Hello
		// world".
		textCurrentSongSubtitle.text = firstSong?.brano?.trim()?.toString()?.toLowerCase()?.capitalize()
		textCurrentProgramTitle.text = programma?.nome_programma ?: ""
		// A null or blank cover URL passes null to Glide, which leaves the placeholder in place.
		Glide.with(context)
				.load(firstSong?.copertina?.takeIf { it.isNotBlank() }).placeholder(R.drawable.components_card_placeholder_image).into(imageProgramArtwork)
		Glide.with(context)
				.load(firstSong?.copertina?.takeIf { !it.isEmpty() }).placeholder(R.drawable.components_card_placeholder_image).into(imageSongArtwork)
	}

	/**
	 * Web-radio layout hides the action group and song image and shows the live button to return
	 * to the on-air stream.
	 */
	private fun updateForWebRadio(mediaMetadataCompat: MediaMetadataCompat) {
		groupActions.setVisibleOrGone(false)
		buttonDiretta.setVisibleOrGone(true)
		buttonPlayPause.setVisibleOrGone(true)
		imageSongArtwork.setVisibleOrGone(false)
		groupPositionDuration.setVisibleOrGone(false)
		textCurrentProgramTitle.setVisibleOrGone(true)
		textCurrentProgramSubtitle.setVisibleOrGone(true)
		textCurrentSongTitle.setVisibleOrGone(false)
		textCurrentSongSubtitle.setVisibleOrGone(false)
		groupProgress.setVisibleOrGone(false)
		textCurrentProgramSubtitle.text = mediaMetadataCompat.description?.description
		textCurrentProgramTitle.text = mediaMetadataCompat.description?.title
		Glide.with(context)
				.load(mediaMetadataCompat.description?.iconUri).placeholder(R.drawable.components_card_placeholder_image).into(imageProgramArtwork)
	}

	/**
	 * The layout for any other media id shows the position/duration group and seek bar, filled
	 * from the metadata description and display-description key.
	 */
	private fun updateForOther(mediaMetadataCompat: MediaMetadataCompat) {
		groupActions.setVisibleOrGone(false)
		buttonDiretta.setVisibleOrGone(true)
		buttonPlayPause.setVisibleOrGone(true)
		imageSongArtwork.setVisibleOrGone(false)
		groupPositionDuration.setVisibleOrGone(true)
		textCurrentProgramTitle.setVisibleOrGone(true)
		textCurrentProgramSubtitle.setVisibleOrGone(true)
		textCurrentSongTitle.setVisibleOrGone(false)
		textCurrentSongSubtitle.setVisibleOrGone(false)
		groupProgress.setVisibleOrGone(true)
		textCurrentSongTitleDuration.text = mediaMetadataCompat.description?.subtitle
		textCurrentProgramTitle.text = mediaMetadataCompat.description?.title
		textCurrentProgramSubtitle.text = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
		Glide.with(context)
				.load(mediaMetadataCompat.description?.iconUri).placeholder(R.drawable.components_card_placeholder_image).into(imageProgramArtwork)
	}

	/**
	 * Last values seen from the streams and from updatePlaybackState, shared by the click handlers
	 * and toggle listeners.
	 */
	var currentProgramma: Programma? = null
	var currentMetadataCompat: MediaMetadataCompat? = null
	var currentPlaybackStateCompat: PlaybackStateCompat? = null
	/**
	 * Drives the glow image alpha between 0.6 and 1.
	 */
	val glowAnimator = ValueAnimator.ofFloat(0.6f, 1f)
	val subscriptions = CompositeDisposable()

	private fun update(mediaMetadataCompat: MediaMetadataCompat?, programma: Programma?, latestSongs: List<Song>?) {
		currentMetadataCompat = mediaMetadataCompat
		// Without metadata, or with a duration of a day or more, the duration is shown as unknown
		val duration = mediaMetadataCompat?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 24 * 60 * 60 * 1000L
		// MediaMetadataCompat.getLong returns 0 for a missing duration key, so such metadata shows
		// "0:00:00" with the seek bar enabled.
		if (duration < 24 * 60 * 60 * 1000L) {
			val instant = Duration(duration)
			// For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
			// seconds, shown as "1:02:05".
			val durationString = "%1d:%02d:%02d".format(instant.standardHours, instant.standardMinutes % 60, instant.standardSeconds % 60)
			textCurrentDuration.text = durationString
			progressCurrent.isEnabled = true
		} else {
			textCurrentPosition.text = "-:--:--"
			textCurrentDuration.text = "-:--:--"
			progressCurrent.isEnabled = false
		}
		// Any value reaching here is at most 86,400,000 ms, which fits in an Int.
		progressCurrent.max = duration.toInt()

		// When the media id does not parse and a valid id was seen before, no branch runs and the
		// previous layout stays on screen; only when no valid id was ever seen does it fall back
		// to on-air.
		if (mediaMetadataCompat != null) {
			val localLastValidMusicId = MusicId.from(mediaMetadataCompat.description?.mediaId)
			if (localLastValidMusicId != null) {
				lastValidMusicId = localLastValidMusicId
			}
			if (localLastValidMusicId?.isOnAir == true) {
				updateForOnAir(programma, latestSongs)
			} else if (localLastValidMusicId?.isWebRadio == true) {
				updateForWebRadio(mediaMetadataCompat)
			} else if (localLastValidMusicId != null) {
				updateForOther(mediaMetadataCompat)
			} else if (lastValidMusicId == null) {
				updateForOnAir(programma, latestSongs)
			}
		} else {
			updateForOnAir(programma, latestSongs)
		}
	}

	var lastValidMusicId: MusicId? = null

	/**
	 * Called from outside and again every second by the ticker, so each step here must tolerate
	 * repeating the same state.
	 */
	fun updatePlaybackState(state: PlaybackStateCompat) {
		currentPlaybackStateCompat = state
		val oldPlayPause = buttonPlayPause.drawable
		when (state.state) {
			PlaybackStateCompat.STATE_PAUSED -> {
				buttonPlayPause.setImageResource(R.drawable.play)
			}
			PlaybackStateCompat.STATE_PLAYING -> {
				buttonPlayPause.setImageResource(R.drawable.pause)
			}
			// The buffering animation is created only when the button is not already showing one,
			// so repeated ticks do not restart it; states other than paused, playing and buffering
			// leave the icon unchanged.
			PlaybackStateCompat.STATE_BUFFERING -> {
				if (oldPlayPause !is AnimationDrawable) {
					val animation = app.resources.getDrawable(R.drawable.drawable_buffering) as AnimationDrawable
					animation.start()
					buttonPlayPause.setImageDrawable(animation)
				}
			}
		}
		if (state.state == PlaybackStateCompat.STATE_PLAYING) {
			// After cancel() on detach the animator is no longer started, so the first playing
			// state after reattaching starts it again.
			if (!glowAnimator.isStarted) {
				glowAnimator.start()
			}
			if (glowAnimator.isPaused) {
				glowAnimator.resume()
			}
		} else {
			glowAnimator.pause()
		}
		// Despite its name, this value is the current position: while playing it is extrapolated
		// from the last reported update, e.g. position 10,000 ms, update 3,000 ms ago, speed 1.0
		// gives 13,000 ms, shown as "0:00:13".
		val duration: Long
		if (state.state == PlaybackStateCompat.STATE_PLAYING) {
			val timeDelta = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
			duration = (state.position + timeDelta * state.playbackSpeed).toLong()
		} else {
			duration = state.position
		}
		val instant = Duration(duration)
		val durationString = "%1d:%02d:%02d".format(instant.standardHours, instant.standardMinutes % 60, instant.standardSeconds % 60)
		textCurrentPosition.text = durationString

		// The same extrapolation is repeated for the seek bar, reading the clock again.
		val position: Long
		if (state.state == PlaybackStateCompat.STATE_PLAYING) {
			val timeDelta = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
			position = (state.position + timeDelta * state.playbackSpeed).toLong()
		} else {
			position = state.position
		}

		progressCurrent.progress = position.toInt()
		// The listener is replaced on every call; the byUser check keeps the programmatic progress
		// update above from triggering a seek.
		progressCurrent.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(p0: SeekBar?, progress: Int, byUser: Boolean) {
				if (byUser) {
					observableSeek.onNext(progress)
					app.seekTo(progress.toLong())
				}
			}

			override fun onStartTrackingTouch(p0: SeekBar?) {
			}

			override fun onStopTrackingTouch(p0: SeekBar?) {
			}
		})
	}

	/**
	 * Animator setup can come before inflation because the update listener looks up imageGlow only
	 * when a frame runs. Inflation must come before any findViewById or synthetic view access
	 * below.
	 */
	init {
		glowAnimator.duration = 3000L
		glowAnimator.interpolator = LinearInterpolator()
		glowAnimator.repeatCount = ValueAnimator.INFINITE
		glowAnimator.repeatMode = ValueAnimator.REVERSE
		glowAnimator.addUpdateListener {
			// A null animated value falls back to fully transparent.
			findViewById<ImageView>(R.id.imageGlow).alpha = it.animatedValue as Float? ?: 0f
		}
		View.inflate(context, R.layout.widget_now_playing, this)
		findViewById<ImageView>(R.id.sectionMenuOpen).setOnClickListener(::onClick)
		findViewById<ImageView>(R.id.buttonPlayPause).setOnClickListener(::onClick)
		findViewById<ImageView>(R.id.imageSongArtwork).setOnClickListener {
			NavigationManager.that.goSection(app, AppR.id.sectionMenuHome)
		}
		// The live button switches playback to the on-air stream and then navigates home.
		findViewById<TextView>(R.id.buttonDiretta).setOnClickListener {
			app.playOnAir()
			NavigationManager.that.goSection(app, AppR.id.sectionMenuHome)
		}

		findViewById<ImageView>(R.id.buttonVirginTv).setOnClickListener {
			NavigationManager.that.openVirginTv(app)
		}
		findViewById<ImageView>(R.id.buttonSms).setOnClickListener {
			NavigationManager.that.sendSms(app)
		}
		// A TextView scrolls a marquee only while it is selected.
		textCurrentSongTitle.isSelected = true
		// Start with the on-air layout until metadata arrives
		update(null, null, null)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		// combineLatest emits nothing until all three sources have emitted at least once.
		// distinctUntilChanged skips repeated song lists, and the first error is printed and ends
		// this subscription.
		subscriptions.add(Observable.combineLatest(
				app.observableCurrentMediaMetadata,
				app.observableCurrentProgramma,
				(app as VirginRadioApplication).observableLatestSongs.distinctUntilChanged(),
				{ mediaMetadataCompat, programma, songs ->
					Triple(mediaMetadataCompat, programma, songs)
				}
		)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ (mediaMetadataCompat, programma, songs) ->
					update(mediaMetadataCompat, programma, songs)
				}, {
					it.printStackTrace()
				}))
		subscriptions.add(app.observableCurrentProgramma
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					updateCurrentProgramma(it)
				}))

		// Membership is checked against currentProgramma, which is still null if favourites emit
		// before any programme has arrived.
		subscriptions.add(app.observableFavourites
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					updateIsFavourite(it.containsProgramma(currentProgramma))
				}))

		subscriptions.add(app.alertForPrograms.asObservable()
				.subscribe {
					// A null programme id is looked up as null in the alert id set.
					updateHasAlert(it.ids.contains(currentProgramma?.id_programma))
				}
		)
		// Drives updateCurrentPosition once a second on the main thread while attached.
		subscriptions.add(Observable
				.interval(1, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					updateCurrentPosition()
				})
	}

	/**
	 * The listener is removed before setting isChecked so the programmatic change does not call
	 * alertForProgram. The new listener reads currentProgramma when tapped, not when installed.
	 */
	fun updateHasAlert(hasAlert: Boolean) {
		findViewById<ToggleButton>(R.id.toggleAlert).setOnCheckedChangeListener(null)
		findViewById<ToggleButton>(R.id.toggleAlert).isChecked = hasAlert
		findViewById<ToggleButton>(R.id.toggleAlert).setOnCheckedChangeListener { _, isChecked ->
			currentProgramma?.id_programma?.let {
				app.alertForProgram(this, it, isChecked)
			}
		}
	}

	/**
	 * Same detach–set–reattach pattern as the alert toggle, so restoring the checked state does
	 * not add or remove a favourite.
	 */
	fun updateIsFavourite(isFavourite: Boolean) {
		findViewById<ToggleButton>(R.id.toggleLike).setOnCheckedChangeListener(null)
		findViewById<ToggleButton>(R.id.toggleLike).isChecked = isFavourite
		findViewById<ToggleButton>(R.id.toggleLike).setOnCheckedChangeListener { _, isChecked ->
			currentProgramma?.let {
				app.favourites.addOrRemove(this, it, isChecked)
			}
		}
	}

	/**
	 * This listener captures the programma passed in, while the one from updateIsFavourite reads
	 * currentProgramma when tapped; whichever method ran last owns the like toggle. The alert
	 * toggle is refreshed only when the programme has an id.
	 */
	fun updateCurrentProgramma(programma: Programma) {
		currentProgramma = programma
		findViewById<ToggleButton>(R.id.toggleLike).setOnCheckedChangeListener(null)
		findViewById<ToggleButton>(R.id.toggleLike).isChecked = app.favourites.containsProgramma(programma)
		findViewById<ToggleButton>(R.id.toggleLike).setOnCheckedChangeListener { _, isChecked ->
			app.favourites.addOrRemove(this, programma, isChecked)
		}
		findViewById<ImageView>(R.id.buttonShare).setOnClickListener {
			shareStuff(app, programma)
		}
		programma.id_programma?.let {
			updateHasAlert(app.alertForProgram(it))
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Clearing ends every subscription added while attached, including the one-second ticker,
		// and leaves the container open for the next attach. The glow stops too; once attached
		// again, the ticker re-applies the playback state and starts it while playing.
		subscriptions.clear()
		glowAnimator.cancel()
	}
}
