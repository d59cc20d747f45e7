/*
 * Wraps a generated API interface and gives one method per remote listing; each passes the stored
 * api_app value (plus an id where needed) and returns the call's Observable unchanged. A Gson with
 * adapters for URL, LocalDate and LocalTime is built lazily and handed to ApiController, and api
 * is read from that controller, so the first use of api builds all three in turn. init() merges
 * the on-air, schedule and config calls into one startup result.
 */
package it.mediaset.radiomodule.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.functions.Function3
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import java.net.URL

class MediasetRadioAPIController(private val context: Context,
                                 val config_env: String,
                                 val config_app_id: String,
                                 val config_version_name: String,
                                 val api_endpoint: String,
                                 val api_app: String
) {
    /**
     * Its lambda runs on first access, after construction, so reading gson here works even though
     * gson is declared below.
     */
    val apiController by lazy {
        ApiController(context, api_endpoint, gson)
    }
    val api by lazy { apiController.api }
    val gson: Gson by lazy {
        GsonBuilder().registerTypeAdapter(URL::class.java, URLTypeAdapter())
                .registerTypeAdapter(LocalDate::class.java, LocalDateTypeAdapter())
                .registerTypeAdapter(LocalTime::class.java, LocalTimeTypeAdapter())
                .create()
    }

    /**
     * Declared inner, so each Init keeps a reference to its controller; onAir is null when the
     * on-air list is empty.
     */
    inner class Init(val onAir: OnAir?, val configJson: ConfigJson, val palinsesto: List<PalinsestoDelGiorno>?)

    fun init(): Observable<Init> {
        /**
         * combineLatest emits nothing until all three calls have emitted, then emits a new Init
         * each time any source emits again, reusing the others' latest values; an error from any
         * source ends the stream.
         */
        return Observable.combineLatest(
                api.onAir(api_app, 2),
                api.palinsesto(api_app),
                api.configJson(config_env, config_app_id, config_version_name),
                Function3<OnAirResponse, PalinsenstoListResponse, ConfigJson, Init> { onAir, pal, config -> Init(onAir.onair.getOrNull(0), config, pal.palinsesto) }
        )
    }

    fun podcastList(): Observable<PodcastAudioListResponse> {
        return api.podcastList(api_app)
    }

    fun replicheList(): Observable<ReplicheListResponse> {
        return api.repliche(api_app)
    }

    fun webradioList(): Observable<WebRadioListResponse> {
        return api.webRadioList(api_app)
    }

    fun podcastAudioList(programmaId: String): Observable<PodcastAudioResponse> {
        return api.podcastAudioList(api_app, programmaId)
    }

    fun playlistList(): Observable<PlaylistsResponse> {
        return api.playlistList(api_app)
    }

    fun playlistAudioList(playlistId: String): Observable<PlaylistResponse> {
        return api.playlist(api_app, playlistId)
    }

    fun replicheAudioList(programmaId: String): Observable<ReplicaResponse> {
        return api.replica(api_app, programmaId)
    }
}
