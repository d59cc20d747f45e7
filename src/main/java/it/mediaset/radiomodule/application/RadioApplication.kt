/*
 * Base Application that ties together playback, schedule data, ads and stored user settings for a
 * radio app, while subclasses supply the API controller, music source, notification builder,
 * pending intents and config values. API results come in through the update and manage methods:
 * init data sets up AdsWizz, stores the config and pushes on-air and schedule data into Rx
 * subjects, and content lists go on to the music source. onCreate starts the remote-config-driven
 * SDK setup, mirrors media session LiveData into subjects and recomputes the current program every
 * minute from the latest schedule. Alarms, program and song alerts, favourites and the push token
 * are kept in default SharedPreferences, and AlarmManager schedules and backend calls are kept in
 * step with them.
 */
package it.mediaset.radiomodule.application

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.adswizz.sdk.AdswizzSDK
import com.adswizz.sdk.AdswizzSDKConfig
import com.adswizz.sdk.AdswizzSDKServer
import com.adswizz.sdk.MetadataItem
import com.adswizz.sdk.debug.LoggingBehavior
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import it.mediaset.lab.analytics.kit.RTILabAnalyticsKit
import it.mediaset.lab.sdk.RTILabSDK
import it.mediaset.radiomodule.Favourites
import it.mediaset.radiomodule.FavouritesData
import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.alarms.AlertForProgram
import it.mediaset.radiomodule.alarms.AlertForSong
import it.mediaset.radiomodule.api.ConfigJson
import it.mediaset.radiomodule.api.MediasetRadioAPIController
import it.mediaset.radiomodule.api.OnAir
import it.mediaset.radiomodule.api.PalinsestoDelGiorno
import it.mediaset.radiomodule.api.PodcastAudioListResponse
import it.mediaset.radiomodule.api.PodcastAudioResponse
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.ReplicaResponse
import it.mediaset.radiomodule.api.ReplicheListResponse
import it.mediaset.radiomodule.api.Song
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.api.WebRadioListResponse
import it.mediaset.radiomodule.api.currentProgram
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.radiomodule.service.MediaSessionConnection
import it.mediaset.radiomodule.service.NotificationBuilder
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import java.lang.reflect.Type
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.awaitFirstOrNull
import org.joda.time.DateTime
import org.joda.time.LocalTime

/**
 * Keys in the default SharedPreferences used by the lazy preference properties below;
 * PREFERENCE_FAVOURITES is read through favoutitesData and also written directly as a string by
 * saveFavourites.
 */
const val PREFERENCE_CONFIG = "configJson"
const val PREFERENCE_ALERTS_FOR_PROGRAMS = "alerts_for_programs"
const val PREFERENCE_ALERTS_FOR_SONGS = "alerts_for_songs"
const val PREFERENCE_NOTIFICHE = "notifiche"
const val PREFERENCE_ALARMS = "alarms"
const val PREFERENCE_NOTIFICATION_TOKEN = "notification_token"
const val PREFERENCE_NOTIFICATION_TOKEN_IS_SYNC = "notification_token_is_sync"
const val PREFERENCE_FAVOURITES = "favourites"
const val PREFERENCE_SLEEP_TIME = "sleep_time"
const val PREFERENCE_AUTOPLAY = "autoplay"
const val PREFERENCE_SHOW_INTERSTITIAL = "showFirstInterstitial"
const val PREFERENCE_PALINSESTO = "palinsesto"


abstract class RadioApplication : Application() {

    companion object {
        const val TAG = "RadioApplication"
        const val NOTIFICATION_PLAYER_ID = 1
        const val EXTRA_ALARM_ID = "EXTRA_ALARM_ID"
        /**
         * Sleep timer choices in minutes, as read back by getSleepTimeMinutes; SLEEP_TIME_OFF is
         * also the value returned when nothing has been stored.
         */
        const val SLEEP_TIME_OFF = 0L
        const val SLEEP_TIME_5 = 5L
        const val SLEEP_TIME_10 = 10L
        const val SLEEP_TIME_15 = 15L
        const val SLEEP_TIME_30 = 30L
        const val SLEEP_TIME_45 = 45L
        const val SLEEP_TIME_60 = 60L
        const val SLEEP_TIME_120 = 120L
        const val SLEEP_TIME_180 = 180L
        const val SLEEP_TIME_240 = 240L
    }
    /**
     * alarmCancel can only cancel an alarm if pendindIntentForAlarmsReceiver returns an equal
     * PendingIntent for the same alarm each time it is called.
     */
    abstract fun pendingIntentForMainActivity(context: Context): PendingIntent
    abstract fun pendindIntentForAlarmsReceiver(context: Context, alarm: Alarm): PendingIntent
    abstract fun pendindIntentForAlertsReceiver(context: Context): PendingIntent
    abstract val apiController: MediasetRadioAPIController

    abstract val notificationBuilder: NotificationBuilder
    abstract val musicSource: MediasetRadioMusicSource

    /**
     * Created on first use, which happens in onCreate when its LiveData is observed, and then
     * shared by every transport call below.
     */
    val mediaSessionConnection by lazy {
        MediaSessionConnection(
            applicationContext,
            ComponentName(
                applicationContext,
                MediaPlaybackService::class.java
            )
        )
    }

    fun componentName(): ComponentName {
        return ComponentName(applicationContext, MediaPlaybackService::class.java)
    }

    /**
     * Set by playOnAir and play(Trasmissione) just before the matching media id is sent to the
     * session.
     */
    open var currentMusicId: MusicId? = null
    open fun stop() {
        mediaSessionConnection.transportControls.stop()
    }

    /**
     * Assigning a new container disposes every subscription held by the old one before replacing
     * it.
     */
    protected var onCreateSubscriptions: CompositeDisposable =  CompositeDisposable()
        set(value) {
            field.dispose()
            field=value
        }

    /**
     * Publish subjects deliver only events emitted after a subscriber joins; the Behavior subjects
     * below replay their latest value to each new subscriber.
     */
    val observablePlayerState: PublishSubject<PlaybackStateCompat> = PublishSubject.create()
    val observableCurrentMediaMetadata: PublishSubject<MediaMetadataCompat> = PublishSubject.create()
    val observableMetadataChanged: PublishSubject<Metadata> = PublishSubject.create()
    val observableOnAir: BehaviorSubject<OnAir> = BehaviorSubject.create()
    val observablePalinsesti: BehaviorSubject<List<PalinsestoDelGiorno>> = BehaviorSubject.create()
    val observableCurrentProgramma: BehaviorSubject<Programma> = BehaviorSubject.create()

    /**
     * Gets true once RTILabSDK is set up in onCreate, and false if remote config can't be fetched
     * or the setup block throws, which can come after an earlier true.
     */
    val rtiSDKInitialized: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Each update method ignores null input, so a missing part of a response leaves the last
     * emitted value in place.
     */
    fun updateMetadata(metadata: Metadata?) {
        metadata?.let {
            this.observableMetadataChanged.onNext(it)
        }
    }

    fun updateOnAirData(onAir: OnAir?) {
        onAir?.let {
            this.observableOnAir.onNext(it)
        }
    }

    fun updatePalinsesti(palinsesti : List<PalinsestoDelGiorno>?) {
        palinsesti?.let {
            this.observablePalinsesti.onNext(it)
        }
    }

    /**
     * The config goes into the configJson preference rather than a subject, so it outlives the
     * process.
     */
    fun updateConfig(cj: ConfigJson?) {
        cj?.let {
            this.configJson.set(it)
        }
    }

    /**
     * AdsWizz setup runs before the config is stored and on-air and schedule data are pushed; a
     * null init does nothing, and null fields inside it are skipped one by one.
     */
    fun updateInitData(init: MediasetRadioAPIController.Init?) {
        init ?: return
        this.adsWizzInit(init.configJson?.adswizz_server,init.configJson?.adswizz_installationId,init.configJson?.adswizz_playerId)
        this.updateConfig(init.configJson)
        this.updateOnAirData(init.onAir)
        this.updatePalinsesti(init.palinsesto)

    }

    /**
     * App-level state is updated first, then a non-null response is forwarded to the music source.
     */
    fun manageResponse(resp: MediasetRadioAPIController.Init?) {
        this.updateInitData(resp)
        resp?.let {
            this.musicSource.manageResponse(it)
        }

    }

    /**
     * These overloads and the manage methods below pass their input straight to the music source.
     */
    fun manageResponse(resp:PodcastAudioListResponse) {
        this.musicSource.manageResponse(resp)

    }
    fun manageResponse(resp:PodcastAudioResponse) {
        this.musicSource.manageResponse(resp)

    }

    fun manageResponse(resp:ReplicheListResponse) {
        this.musicSource.manageResponse(resp)

    }

    fun manageResponse(rl:List<ProgrammaReplica>?) {
        this.musicSource.manageRepliche(rl)

    }
    fun manageRadio(radio: Radio?) {
        this.musicSource.manageRadio(radio)
    }
    fun manageReplica(replica: ProgrammaReplica?) {
        this.musicSource.manageReplica(replica)
    }
    fun managePodcasts(podcasts:List<PodcastAudioStreaming>?) {
        this.musicSource.managePodcasts(podcasts)
    }
    fun manageReplicheAudio(repliche:List<Replica>?) {
        this.musicSource.manageReplicheAudio(repliche)
    }
    fun manageResponse(resp:ReplicaResponse) {
        this.musicSource.manageResponse(resp)
    }
    fun manageResponse(resp:WebRadioListResponse) {
        this.musicSource.manageResponse(resp)
    }

    /**
     * The media id for live playback is the string form of a MusicId of type ONAIR, sent to the
     * session with no extras.
     */
    fun playOnAir() {
        this.currentMusicId = MusicId(MusicType.ONAIR)
        mediaSessionConnection.transportControls.playFromMediaId(currentMusicId!!.toString(), null)
    }

    /**
     * A null transmission is ignored; if its musicId is null, currentMusicId is cleared and no
     * play request is sent.
     */
    fun play(trasmissione: Trasmissione?) {
        trasmissione?: return
        this.currentMusicId = trasmissione.musicId
        currentMusicId?.let {
            mediaSessionConnection.transportControls.playFromMediaId(it.toString(), null)
        }
    }

    fun play() {
        mediaSessionConnection.transportControls.play()
    }

    fun pause() {
        mediaSessionConnection.transportControls.pause()
    }

    fun seekTo(pos: Long) {
        mediaSessionConnection.transportControls.seekTo(pos)
    }

    abstract val configNotificationChannelId: String
    abstract val configNotificationAppId: String

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG,"onCreate")
        // Errors RxJava cannot hand to any subscriber are printed here instead of reaching the
        // default handler, which rethrows them on the current thread.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }


        // Setup runs in a coroutine off the main thread: remote config is fetched first and its
        // values become the RTILabSDK arguments.
        GlobalScope.launch  {
            if (FirebaseRemoteConfigManager.shared.fetchValues()) {
                val args = FirebaseRemoteConfigManager.shared.generateRTILabKit()
                try {
                    RTILabSDK.with(
                        this@RadioApplication,
                        true,
                        *args
                    )
                    Log.d(TAG,"RTILabSDK initialized")

                    rtiSDKInitialized.onNext(true)

                    AnalyticsHelper.shared.start()

                    // Nielsen static metadata is requested only after the analytics kit reports
                    // ready.
                    RTILabAnalyticsKit.getInstance().ready()
                        .andThen(
                            CompletableSource {
                                RTILabAnalyticsKit.getInstance()
                                    .loadNielsenStaticMetadata("main_app", "Home_VirginRadio_Android")
                            }
                        )
                        .subscribe(

                        )
                } catch (e: Exception) {
                    Log.e(TAG,"RTILabSDK init error: ${e.localizedMessage}")
                    rtiSDKInitialized.onNext(false)
                }
            } else {
                Log.e(TAG,"Cannot fetch remote config")
                rtiSDKInitialized.onNext(false)
            }
        }

        // The interval ticks every minute from zero and startWith adds one more true, so
        // combineLatest re-emits the latest schedule each minute and the current program is
        // recomputed even without new data. Nothing is emitted until observablePalinsesti has a
        // value, and a null from currentProgram emits nothing.
        this.onCreateSubscriptions.add(
            Observable.combineLatest( Observable.interval(0,1, TimeUnit.MINUTES).map { true }.startWith(true) ,observablePalinsesti, BiFunction<Boolean, List<PalinsestoDelGiorno>,  List<PalinsestoDelGiorno>> { _,p -> p }
            ).subscribe { palinsesti -> palinsesti.currentProgram()?.let {
                programma -> observableCurrentProgramma.onNext(programma)
            }}
        )
        // Every schedule pushed into the subject is also written to the cachedPalinsesto
        // preference.
        this.onCreateSubscriptions.add(
           observablePalinsesti.subscribe { this.cachedPalinsesto.set(it) }
        )


        // observeForever observers are not removed anywhere here, so for the whole life of the
        // application every playback state and metadata update is forwarded into the Rx subjects.
        mediaSessionConnection.playbackState.observeForever { plState ->
                observablePlayerState.onNext(plState)
        }


        mediaSessionConnection.nowPlaying.observeForever { mdata ->
            observableCurrentMediaMetadata.onNext(mdata)
        }

        AdswizzSDK.addLoggingBehavior(LoggingBehavior.INFORMATIONAL)
        AdswizzSDK.addLoggingBehavior(LoggingBehavior.ERRORS)
        AdswizzSDK.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS)

    }

    /**
     * AdsWizz is set up only when server, installation id and player id are all non-empty;
     * otherwise it stays uninitialized and the adsWizz helpers below do nothing. The server is
     * addressed over HTTPS.
     */
    private fun adsWizzInit(adswizz_server: String?,adswizz_installation_id:String?, adswizz_player_id:String?) {
        if (adswizz_server.isNullOrEmpty() || adswizz_installation_id.isNullOrEmpty() || adswizz_player_id.isNullOrEmpty()) {
            return
        }
        println("TTTTTT:adsWizzInit ${adswizz_server}:${adswizz_installation_id}:${adswizz_player_id}")

        val config = AdswizzSDKConfig()
        val server = AdswizzSDKServer.createAdswizzServer(AdswizzSDKServer.ServerProtocol.HTTPS, adswizz_server)
        AdswizzSDK.init(this, adswizz_installation_id, adswizz_player_id, server, config)
    }

    /**
     * Calls made before AdsWizz setup are dropped by the isInitialized check.
     */
    fun adsWizzOnPlay(url:String?) {
        println("TTTTTT:adsWizzOnPlay ${url}")
        if (AdswizzSDK.isInitialized()) {
            AdswizzSDK.onPlay(url)
        }
    }
    fun adsWizzOnStop() {
        println("TTTTTT:adsWizzOnStop")
        if (AdswizzSDK.isInitialized()) {
            AdswizzSDK.onStop()
        }
    }


    fun adsWizzOnMetadata(metadata: Metadata) {
        if (AdswizzSDK.isInitialized()) {

            // entries are read but none is converted, so the list stays empty
            val items = mutableListOf<MetadataItem>()
            for (i in 0 until metadata.length()) {
                val metaE = metadata[i]
            }

            AdswizzSDK.onMetadata(items)
        }

    }

    var previousProgramId : String? = null

    /**
     * Returns the url unchanged when AdsWizz is not set up or the url is null or empty. Otherwise
     * it blocks the calling thread until the consent and Krux values are read, where
     * awaitFirstOrNull yields null for a stream that completes without a value, then has AdsWizz
     * decorate the url and appends the extra query parameters.
     */
    fun adsWizzDecorateUrl(url: String?) : String? {
        var rurl = url
        if (AdswizzSDK.isInitialized()) {
            if (!url.isNullOrEmpty()) {
                val (consentInfo, kruxData) = runBlocking {
                    val consent = RTILabSDK.getRTILabContext().consentInfo().awaitFirstOrNull()
                    val krux = RTILabSDK.getRTILabContext().kruxInfo().awaitFirstOrNull()
                    Pair(consent,krux)
                };
                val decoratedUrl = AdswizzSDK.decorateURL(url)
                val adswizzUrlBuilder = Uri.parse(decoratedUrl).buildUpon()
                consentInfo?.let {
                    consent -> adswizzUrlBuilder.appendQueryParameter("aw_0_req.userConsentV2",consent.consentString())
                }
                // The segment parameter is added only for a non-empty list; segments s1 and s2
                // give the value s1,s2 before url encoding.
                kruxData?.let {
                    krux -> if (!krux.segments().isEmpty()) {
                        adswizzUrlBuilder.appendQueryParameter("aw_0_1st.segment", krux.segments().joinToString(","))
                    }
                }
                rurl = adswizzUrlBuilder.build().toString()
            }
         }
        return rurl
    }

    /**
     * Every stored setting below reads and writes through this one RxSharedPreferences wrapper
     * over the default SharedPreferences.
     */
    val preferences by lazy { RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this)) }

    /**
     * Converter for object preferences; it takes a Type rather than a Class so that TypeToken
     * keeps generic element types such as List<PalinsestoDelGiorno> for Gson.
     */
    inner class GsonPreferenceAdapter<T>(val gson: Gson, val klass: Type) : Preference.Converter<T> {
        override fun deserialize(serialized: String): T {
            return gson.fromJson(serialized, klass)
        }
        override fun serialize(value: T): String {
            return gson.toJson(value)
        }
    }

    /**
     * get() deserializes the stored JSON on each call and returns the given default when the key
     * is absent, so changes to the returned object persist only through set().
     */
    val configJson by lazy { preferences.getObject(PREFERENCE_CONFIG,ConfigJson(),GsonPreferenceAdapter<ConfigJson>(apiController.gson,object : TypeToken<ConfigJson>() {}.type)) }
    val cachedPalinsesto by lazy { preferences.getObject(PREFERENCE_PALINSESTO,ArrayList<PalinsestoDelGiorno>(),GsonPreferenceAdapter<List<PalinsestoDelGiorno>>(apiController.gson,object: TypeToken<List<PalinsestoDelGiorno>>() {}.type)) }
    val alertForPrograms by lazy { preferences.getObject(PREFERENCE_ALERTS_FOR_PROGRAMS,AlertForProgram(),GsonPreferenceAdapter<AlertForProgram>(apiController.gson,object : TypeToken<AlertForProgram>() {}.type)) }
    /**
     * For the List<Alarm> type Gson builds an ArrayList, which matches the ArrayList<Alarm> the
     * adapter is declared for.
     */
    val alarms by lazy { preferences.getObject(PREFERENCE_ALARMS,ArrayList<Alarm>(),GsonPreferenceAdapter<ArrayList<Alarm>>(apiController.gson,object : TypeToken<List<Alarm>>() {}.type)) }

    /**
     * notificationToken holds the last token handed to the backend; notificationTokenIsSync
     * becomes true only after the backend accepts it.
     */
    val notificationToken by lazy { preferences.getString(PREFERENCE_NOTIFICATION_TOKEN) }
    val notificationTokenIsSync by lazy { preferences.getBoolean(PREFERENCE_NOTIFICATION_TOKEN_IS_SYNC,false) }

    fun alertForProgram(idProgramma: String) : Boolean {
        return this.alertForPrograms.get().ids.contains(idProgramma)
    }
    /**
     * Edits a copy read from preferences and writes it back with set. Adding also schedules alert
     * polling; the snackbar's Annulla action calls this again with add false, which removes the id
     * but leaves polling scheduled.
     */
    fun alertForProgram(view: View?, idProgramma: String, add: Boolean) {
        val aps = alertForPrograms.get()
        if (add) {
            aps.ids.add(idProgramma)
        } else {
            aps.ids.remove(idProgramma)
        }
        if (add) {
            alertPollSchedule(this)
        }
        alertForPrograms.set(aps)
        if (add && view != null) {
            Snackbar.make(view,"Notifica attivata. Ti avviseremo noi quando andrà in onda!",2000).also() {
                it.setActionTextColor(resources.getColor(configSnackbarAlertTextColorRes))
                it.setAction("Annulla", {
                    alertForProgram(view,idProgramma, false)
                })
            }.show()
        }
    }

    /**
     * AlarmManager.INTERVAL_HALF_HOUR is 1,800,000 ms, so the interval here is 30,000 ms. A start
     * time of 0 lies in the past, so the first trigger comes right away, and scheduling with an
     * equal PendingIntent replaces any earlier schedule.
     */
    fun alertPollSchedule(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = pendindIntentForAlertsReceiver(context)
        val interval = AlarmManager.INTERVAL_HALF_HOUR/60

        am.setRepeating(
            AlarmManager.RTC_WAKEUP,
            0L,
            interval,
            intent
        )
    }

    /**
     * The first trigger is the alarm's hour and minute today, or tomorrow if that time has passed:
     * for 07:30, at 09:00 it moves 24 hours ahead to tomorrow 07:30, and at 06:00 it stays today.
     * At exactly 07:30 isAfter is false, so today's time is used. It then repeats daily.
     */
    fun alarmSchedule(context: Context, alarm: Alarm) {
        val isAfterTime = LocalTime.now().isAfter(alarm.time)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmStartTime = Calendar.getInstance()

        alarmStartTime.timeInMillis = System.currentTimeMillis()
        alarmStartTime.set(Calendar.HOUR_OF_DAY, alarm.time.hourOfDay)
        alarmStartTime.set(Calendar.MINUTE, alarm.time.minuteOfHour)
        alarmStartTime.set(Calendar.SECOND, 0)
        alarmStartTime.set(Calendar.MILLISECOND, 0)
        if (isAfterTime) {
            alarmStartTime.add(Calendar.HOUR_OF_DAY, 24)
        }
        val intent = pendindIntentForAlarmsReceiver(context,alarm)
        am.setRepeating(
            AlarmManager.RTC_WAKEUP,
            alarmStartTime.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            intent
        )
    }



    /**
     * Cancellation is matched by PendingIntent, so it depends on the subclass building an equal
     * one for this alarm.
     */
    fun alarmCancel(context: Context, alarm: Alarm) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = pendindIntentForAlarmsReceiver(context,alarm)
        am.cancel(pendingIntent)
    }

    /**
     * The id is the current time in whole seconds since the epoch, so alarms created within the
     * same second share an id and addOrEditAlarm treats the second as an edit of the first.
     */
    fun newAlarm(): Alarm {
        val aid = (DateTime.now().millis/1000).toInt()
        return Alarm(aid)
    }

    /**
     * An alarm with a known aid replaces the stored one, otherwise it is appended. It is scheduled
     * before the list is saved, and scheduling again replaces the earlier AlarmManager entry for
     * the same PendingIntent.
     */
    fun addOrEditAlarm(alarm: Alarm) {
        val list = alarms.get()
        val idx = list.indexOfFirst { alarm.aid == it.aid }
        if (idx >= 0) {
            list.set(idx, alarm)
        } else {
            list.add(alarm)
        }
        alarmSchedule(this,alarm)
        alarms.set(list)
    }

    /**
     * An unknown aid leaves the list as it was and cancels nothing; the list is written back
     * either way.
     */
    fun removeAlarm(alarm: Alarm)  {
        val list = alarms.get()
        val idx = list.indexOfFirst { alarm.aid == it.aid }
        if (idx >= 0) {
            list.removeAt(idx)
            alarmCancel(this,alarm)
        }
        alarms.set(list)
    }

    /**
     * Sleep timer length in minutes, SLEEP_TIME_OFF (0) when never set.
     */
    val sleepTime by lazy { preferences.getLong(PREFERENCE_SLEEP_TIME,SLEEP_TIME_OFF) }

    val favoutitesData by lazy { preferences.getObject(PREFERENCE_FAVOURITES,FavouritesData(),GsonPreferenceAdapter<FavouritesData>(apiController.gson,object : TypeToken<FavouritesData>() {}.type)) }
    val  observableFavourites: BehaviorSubject<Favourites> = BehaviorSubject.create()
    /**
     * loadFavourites replaces this whole object each time the favourites preference emits.
     */
    var favourites : Favourites = Favourites(configSnackbarAlertTextColorRes, observableFavourites)
    val alertForSongs by lazy { preferences.getObject(PREFERENCE_ALERTS_FOR_SONGS,AlertForSong(),GsonPreferenceAdapter<AlertForSong>(apiController.gson,object : TypeToken<AlertForSong>() {}.type)) }

   /**
    * Writes the JSON under the same key that favoutitesData reads, so an active loadFavourites
    * subscription receives it and rebuilds favourites.
    */
   fun saveFavourites() {
       preferences.getString(PREFERENCE_FAVOURITES).set(apiController.gson.toJson(this.favourites.toFavouriteData()))
   }

   /**
    * asObservable emits the stored value at once and again on every change to the key. Each
    * emission rebuilds favourites, forwards its podcasts and replays to the music source, then
    * publishes it, in that order.
    */
   fun loadFavourites() {
       favoutitesData.asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
           this.favourites=Favourites(configSnackbarAlertTextColorRes, this.observableFavourites, it)
           this.favourites.podcast?.let {
               this.managePodcasts(it)
           }
           this.favourites.repliche?.let {
               this.manageReplicheAudio(it)
           }
           observableFavourites.onNext(this.favourites)
       }
   }

    /**
     * Before the request the token is stored and marked unsynced; success marks it synced and
     * failure leaves it unsynced, so a later call with no argument sends it again.
     */
    fun registerNotificationToken(token:String? = null) {
        Log.d(TAG,"notToken registerNotificationToken ${token != null} ${notificationTokenIsSync.get()} ${notificationToken.isSet()}")
        // With no argument, the stored token is resent only if one is stored and not yet synced.
        // With an argument, it is sent only if it differs from the stored one. In every other case
        // tokenToSend is null and nothing is sent.
        val tokenToSend : String? = if (token == null) if (!notificationTokenIsSync.get() && notificationToken.isSet()) {
            notificationToken.get()
        } else { null } else { if (TextUtils.equals(notificationToken.get(), token)) { null } else { token } }
        tokenToSend?.let {
            notificationToken.set(it)
            notificationTokenIsSync.set(false)
            Log.d(TAG, "notToken registerNotificationToken REAL")
            val api = apiController.apiController.api
            api.notificationCreateToken(it, "android", configNotificationChannelId,configNotificationAppId).
                observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe({
                    notificationTokenIsSync.set(true)
                }, {
                    notificationTokenIsSync.set(false)
                })
        }
    }

    /**
     * After clearing, a call with no argument sends nothing until a new token is passed in.
     */
    fun clearNotificationToken() {
        notificationToken.delete()
        notificationTokenIsSync.set(false)
    }


    fun getSleepTimeMinutes(): Long {
        return sleepTime.get()
    }


    /**
     * Membership is checked by song.key() against the stored song alert ids.
     */
    fun alertForSong(song: Song) : Boolean {
        return this.alertForSongs.get().ids.contains(song.key())
    }
    fun alertForSong(view: View?, song: Song, activate: Boolean) {
        this.alertForSong(view,song,activate,true)
    }

    /**
     * Local song alerts are deleted only after the backend confirms the clean-up for the stored
     * token; on failure a snackbar appears when a view is given.
     */
    fun alertForSongClear(view: View?) {
        this.apiController.api.notificationPreferencesClean(notificationToken.get(), "song").
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            this.alertForSongs.delete()
        }, {
            if (view != null) {
                Snackbar.make(view,"Errore nel rimuovere le preferenze. Riprova",2000).show()
            }

        })
    }

    /**
     * Songs with a null or empty key are ignored. The local set changes first; with backend false
     * or no stored token, nothing more happens. Server replies call back with backend false, so a
     * reply never starts another request.
     */
    private fun alertForSong(view: View?, song: Song, activate: Boolean, backend: Boolean) {
        if (song.key().isNullOrEmpty()) return
        val key = song.key()!!
        val aps = alertForSongs.get()
        if (activate) {
            aps.ids.add(key)
        } else {
            aps.ids.remove(key)
        }

        alertForSongs.set(aps)

        if (backend && notificationToken.isSet()) {
            // When activating with a view, an unsynced token is retried and the server request
            // waits for the snackbar: tapping Annulla removes the key locally and dismisses with
            // DISMISS_EVENT_ACTION, which sends nothing, while any other dismissal sends create.
            if (activate && view != null) {
                this.registerNotificationToken()
                Snackbar.make(view,"Notifica attivata. Ti avviseremo noi quando andrà in onda!",2000).also() {
                    it.setActionTextColor(resources.getColor(configSnackbarAlertTextColorRes))
                    it.setAction("Annulla", {
                        alertForSong(view, song,false,false)
                    })
                    it.addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            when(event) {
                                Snackbar.Callback.DISMISS_EVENT_ACTION -> {
                                }
                                else -> {
                                    apiController.api.notificationPreferences(
                                        this@RadioApplication.notificationToken.get(),
                                        "create",
                                        "song",
                                        key
                                    ).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            // On success the key is added again locally with no
                                            // further request; server errors are ignored and the
                                            // local change stays.
                                            alertForSong(view, song, true, false)
                                        }, { _ ->
                                        })
                                }
                            }
                        }
                    })
                }.show()
            } else {
                // Deactivation, or activation without a view, goes to the server at once as create
                // or delete.
                apiController.api.notificationPreferences(
                    notificationToken.get(),
                    if (activate) "create" else "delete",
                    "song",
                    key
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        alertForSong(view, song, activate, false)
                    }, { _ ->
                    })
            }
        }

    }

    fun alertPoll(app: RadioApplication) {

    }

    /**
     * configSnackbarAlertTextColorRes is a color resource id, passed to getColor for snackbar
     * action text.
     */
    abstract val configRadioName: String?
    abstract val configRadioAppLinkPlaystore: String?
    abstract val configSnackbarAlertTextColorRes: Int
    abstract val configDefaultAutoplay: Boolean




    /**
     * False until a value has been stored under this key.
     */
    val showFirstInterstitial by lazy { preferences.getBoolean(PREFERENCE_SHOW_INTERSTITIAL,false) }

    /**
     * Falls back to the subclass's configDefaultAutoplay when no choice has been stored.
     */
    val autoplayEnabled by lazy { preferences.getBoolean(PREFERENCE_AUTOPLAY,configDefaultAutoplay) }
}
