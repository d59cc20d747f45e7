/*
 * Declares the Retrofit endpoints of the radio backend, each a GET resolved against the base URL
 * that ApiController supplies, with results parsed by Gson into Observables. Most paths put the
 * caller's app name into the {app} segment. A few endpoints share one path and differ only in
 * their query parameters or in the response type they parse. The configJson method uses an
 * absolute URL, and newsForCategoryLink takes a caller-supplied URL, so neither depends on the
 * base host.
 */
package it.mediaset.radiomodule.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface API {
    @GET("/custom_widget/finelco/{app}/getNewsCategoryList.jsp")
    fun newsCategories(@Path("app") app: String): Observable<NewsCategoryListResponse>

    /**
     * Retrofit leaves out a null host query parameter, so only radio is sent in that case.
     */
    @GET("/custom_widget/finelco/getStreamInfo.jsp?")
    fun streamInfo(@Query("host") host: String?, @Query("radio") radio: String): Observable<StreamInfo>

    @GET("/custom_widget/finelco/{app}/getWebRadioList.jsp")
    fun webRadioList(@Path("app") app: String): Observable<WebRadioListResponse>

    @GET("/custom_widget/finelco/{app}/getNewsList.jsp")
    fun news(@Path("app") app: String): Observable<NewsListResponse>

    /**
     * Same path as the call above, plus section and moreseen, with the Boolean sent as true or
     * false.
     */
    @GET("/custom_widget/finelco/{app}/getNewsList.jsp")
    fun news(@Path("app") app: String, @Query("section") section: Int, @Query("moreseen") moreseen: Boolean): Observable<NewsListResponse>

    @GET("/custom_widget/finelco/{app}/getProgrammaOnAir.jsp")
    fun onAir(@Path("app") app: String): Observable<OnAirResponse>

    /**
     * Adds the version as the v query parameter to the same on-air path.
     */
    @GET("/custom_widget/finelco/{app}/getProgrammaOnAir.jsp")
    fun onAir(@Path("app") app: String, @Query("v") version: Int): Observable<OnAirResponse>

    @GET("/custom_widget/finelco/{app}/getPalinsestoList.jsp")
    fun palinsesto(@Path("app") app: String): Observable<PalinsenstoListResponse>

    /**
     * Shares its path with repliche; adding slug narrows the request, and the body is parsed as a
     * single ReplicaResponse.
     */
    @GET("/custom_widget/finelco/{app}/getReplicheList.jsp")
    fun replica(@Path("app") app: String, @Query("slug") slug: String): Observable<ReplicaResponse>

    @GET("/custom_widget/finelco/{app}/getReplicheList.jsp")
    fun repliche(@Path("app") app: String): Observable<ReplicheListResponse>

    @GET("/custom_widget/finelco/{app}/getPodcastAudioList.jsp")
    fun podcastList(@Path("app") app: String): Observable<PodcastAudioListResponse>

    /**
     * The id argument is sent as the slug query parameter.
     */
    @GET("/custom_widget/finelco/{app}/getPodcastAudio.jsp")
    fun podcastAudioList(@Path("app") app: String, @Query("slug") id: String): Observable<PodcastAudioResponse>

    @GET("/custom_widget/finelco/{app}/getClassifiche.jsp")
    fun playlistList(@Path("app") app: String): Observable<PlaylistsResponse>

    /**
     * Kotlin callers that omit the paging arguments request page 1 with 20 items per page.
     */
    @GET("/custom_widget/finelco/{app}/getVideoList.jsp")
    fun videoList(@Path("app") app: String, @Query("page") page: Int = 1, @Query("x_pag") pageSize: Int = 20): Observable<VideoListResponse>

    /**
     * The fixed action=getClassifica query in the path is sent together with the id parameter.
     */
    @GET("/custom_widget/finelco/{app}/getClassifica.jsp?action=getClassifica")
    fun playlist(@Path("app") app: String, @Query("id") id: String): Observable<PlaylistResponse>

    @GET("/custom_widget/finelco/{app}/getVideo.jsp?action=getVideo")
    fun video(@Path("app") app: String, @Query("id") id: String): Observable<VideoResponse>

    @GET("/custom_widget/finelco/{app}/getGalleryList.jsp")
    fun galleryList(@Path("app") app: String, @Query("page") page: Int = 1, @Query("x_pag") pageSize: Int = 20): Observable<GalleryListResponse>

    @GET("/custom_widget/finelco/{app}/getGallery.jsp?action=getGallery")
    fun gallery(@Path("app") app: String, @Query("id") id: String): Observable<GalleryResponse>

    @GET("/custom_widget/finelco/{app}/getProgramma.jsp?action=getProgramma")
    fun dettaglioProgramma(@Path("app") app: String, @Query("id") id: String): Observable<DettaglioProgrammaResponse>

    /**
     * A full URL given here replaces the base URL, while a relative one is resolved against it.
     */
    @GET
    fun newsForCategoryLink(@Url url: String): Observable<NewsListResponse>

    /**
     * The absolute URL bypasses the base endpoint, and the argument named end fills {env}.
     */
    @GET("http://device.radio-config.example/{env}/app/{appId}/{version}/config.json")
    fun configJson(
        @Path("env") end: String,
        @Path("appId") appId: String,
        @Path("version") version: String
    ): Observable<ConfigJson>


    /**
     * Null category or custom values are left out of the query.
     */
    @GET("/webservices/notification/preferences.jsp")
    fun notificationPreferences(
        @Query("token") token: String,
        @Query("action") action: String,
        @Query("category") category: String?,
        @Query("custom") custom: String?
    ): Observable<NotificationPreferenceResponse>

    /**
     * The response is a JSON array of preference objects.
     */
    @GET("/webservices/notification/preferences.jsp?action=list")
    fun notificationPreferencesList(@Query("token") token: String): Observable<List<NotificationPreferenceResponse>>

    @GET("/webservices/notification/preferences.jsp?action=clean")
    fun notificationPreferencesClean(@Query("token") token: String, @Query("category") category: String): Observable<NotificationPreferenceResponse>

    @GET("/webservices/notification/create_token.jsp")
    fun  notificationCreateToken(
        @Query("token") token: String,
        @Query("device") device: String,
        @Query("channel_id") channel_id: String,
        @Query("app_id") app_id: String
    ):Observable<NotificationCreateResponse>
}
