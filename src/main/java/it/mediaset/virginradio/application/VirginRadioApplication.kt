/*
 * Builds the app on top of RadioApplication from fixed config values, an API controller, a lazily
 * built music source and notification builder, and PendingIntents for the alarm receiver and the
 * main activity. onCreate turns on crash reporting and a default font, then registers three
 * subscriptions. The first refreshes stream and on-air data on a timer or after metadata changes.
 * The second merges observableOnAir and observableStreamInfo into observableLatestSongs, and the
 * third sets up ads once the SDK reports ready. Stream results reach that merge only through
 * updateStreamInfo.
 */
package it.mediaset.virginradio.application

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.TaskStackBuilder

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.api.MediasetRadioAPIController
import it.mediaset.radiomodule.api.OnAir
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.api.StreamInfo
import it.mediaset.radiomodule.application.MediasetRadioMusicSource
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.MainActivity
import it.mediaset.virginradio.alarms.VirginAlarmTriggerReceiver
import it.mediaset.virginradio.navigation.NavigationCommand
import it.mediaset.virginradio.util.AdvProvider

import java.util.concurrent.TimeUnit

class VirginRadioApplication : RadioApplication() {
    override val configRadioName = "VirginRadio"
    override val configSnackbarAlertTextColorRes = R.color.rouge
    override val configRadioAppLinkPlaystore = "https://play.google.com/store/apps/details?id=it.froggy.android.virginradio"

    override val configNotificationAppId = "1"
    override val configNotificationChannelId = "2"

    override val configDefaultAutoplay = true

    override val apiController: MediasetRadioAPIController =
            MediasetRadioAPIController(
                    this,
                    "virginradio",
                    "it.froggy.android.virginradio",
                    "5.1.6",
                    "https://www.radio.example",
                    "ws_apps_vrg"
            )

    /**
     * The alarm id is both the extra and the request code, so each id gets its own PendingIntent,
     * and registering the same id again replaces its extras through FLAG_UPDATE_CURRENT.
     */
    override fun pendindIntentForAlarmsReceiver(context: Context, alarm: Alarm): PendingIntent {
        val intent = Intent(
                context,
                VirginAlarmTriggerReceiver::class.java
        )
        intent.putExtra(RadioApplication.EXTRA_ALARM_ID, alarm.aid)
        return PendingIntent.getBroadcast(context, alarm.aid, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Request code 0 and no extras, so every call resolves to the same PendingIntent.
     */
    override fun pendindIntentForAlertsReceiver(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, VirginAlarmTriggerReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun pendingIntentForMainActivity(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        // Puts MainActivity's declared parent activities beneath it in the rebuilt task.
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntentWithParentStack(intent)
        }
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    override val musicSource: MediasetRadioMusicSource by lazy {
        MediasetRadioMusicSource(this, apiController, "Diretta", "Virgin Radio", "Diretta", "Web Radio", "Podcast", "Repliche")
    }

    override val notificationBuilder by lazy { VirginNotificationBuilder(this) }

    override fun onCreate() {
        super.onCreate()

        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true

        // During inflation, Calligraphy applies the font named by each view's fontPath attribute,
        // or this default when none is set.
        ViewPump.init(
                ViewPump.builder().addInterceptor(
                        CalligraphyInterceptor(CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Montserrat-Light.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build())

        // interval first fires one minute after subscribing, so the earliest refreshes come from
        // metadata changes delayed by eight seconds: a change at 0:30 refreshes at 0:38, and the
        // timer fires at 1:00 and 2:00.
        onCreateSubscriptions.add(
                Observable.merge(
                        // every 1 minuto mi aggiorno
                        Observable.interval(1, TimeUnit.MINUTES).map { true },
                        observableMetadataChanged.delay(8, TimeUnit.SECONDS) // attendo 8 secondi prima di aggiornarmi con i metadata
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // A failed request becomes a default StreamInfo, which
                            // updateStreamInfo forwards only if it is not invalid.
                            apiController.api.streamInfo("http://titles.example/stream.mp3", "105_VIRGIN_")
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(Observable.just(StreamInfo()))
                                    .subscribe({ stream -> updateStreamInfo(stream) }, { it.printStackTrace() })
                            apiController.api.onAir("ws_apps_vrg", 2)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ response ->
                                        response?.onair?.first()?.let { air -> updateOnAirData(air) }
                                    }, { it.printStackTrace() })
                        },
                        { it.printStackTrace() }
                )
        )

        // the current stream song first, then the latest songs of the show on air
        onCreateSubscriptions.add(
                Observable.combineLatest(observableOnAir, observableStreamInfo,
                        BiFunction { onAir: OnAir, stream: StreamInfo -> Pair(onAir, stream) }).observeOn(AndroidSchedulers.mainThread()).subscribe { (onAir, streamInfo) ->
                    val latestSongs = onAir.latest_songs
                    val list = ArrayList<Song>()
                    if (!streamInfo.isInvalid) {
                        list.add(Song(streamInfo.cover, streamInfo.artist, brano = streamInfo.title, album = streamInfo.album, anno = streamInfo.year))
                    }
                    if (latestSongs != null) {
                        list.addAll(latestSongs)
                    }
                    // The list is emitted even when empty; a valid stream plus three latest songs
                    // gives four items, with the stream song first.
                    observableLatestSongs.onNext(list)
                }
        )

        // A false value is ignored, and every true emission applies the ad settings again.
        onCreateSubscriptions.add(rtiSDKInitialized.subscribe { rti_sdk_initialized ->
            if (!rti_sdk_initialized) return@subscribe

            // Ads are configured only if configJson is set and the adv remote value yields
            // non-null AdvSettings; otherwise nothing happens.
            if (configJson.isSet) {
                val settings = FirebaseRemoteConfigManager.shared.valueFor("adv", AdvSettings::class.java)
                if (settings != null) {
                    AdvProvider.configure(this, settings)
                }
            }
        })
    }

    /**
     * PublishSubjects keep no value, so a track event reaches only subscribers attached when it
     * fires.
     */
    val observableTrackIterviste = PublishSubject.create<Boolean>()
    val observableTrackNews = PublishSubject.create<Boolean>()
    val observableTrackRockNews = PublishSubject.create<Boolean>()

    /**
     * The default gives new subscribers a value at once; after that, only valid infos replace it.
     */
    val observableStreamInfo = BehaviorSubject.createDefault<StreamInfo>(StreamInfo())
    val observableLatestSongs = BehaviorSubject.create<List<Song>>()

    val observableNavigationCommand = PublishSubject.create<NavigationCommand>()

    fun trackInterviste() {
        observableTrackIterviste.onNext(true)
    }

    fun trackNews() {
        observableTrackNews.onNext(true)
    }

    fun trackRockNews() {
        observableTrackRockNews.onNext(true)
    }

    /**
     * Dropping invalid infos keeps the subject on the last valid value, or on its initial default.
     */
    fun updateStreamInfo(streamInfo: StreamInfo) {
        if (!streamInfo.isInvalid) {
            observableStreamInfo.onNext(streamInfo)
        }
    }
}
