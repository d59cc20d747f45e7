/*
 * Holds the radio module's analytics settings as flat, dot-separated keys that Gson maps onto the
 * constructor properties, and turns them into an RTILabAnalyticsKitConfig. The kitConfig getter
 * builds one vendor config each for Comscore, Krux, Nielsen and Tealium from the matching fields.
 * It then combines them with the shared area, publisher, platform and geolocation values. Nothing
 * is cached, so every read of kitConfig parses the labels again and reruns every builder.
 */
package it.mediaset.radiomodule.firebase

import android.util.Log

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import it.mediaset.lab.analytics.kit.RTILabAnalyticsKitConfig
import it.mediaset.lab.analytics.kit.config.Comscore
import it.mediaset.lab.analytics.kit.config.Krux
import it.mediaset.lab.analytics.kit.config.Nielsen
import it.mediaset.lab.analytics.kit.config.Tealium

/**
 * Each SerializedName is the literal JSON key, dots included, so the source must put keys like
 * "comscore.enabled" at the top level rather than inside a nested "comscore" object.
 */
data class AnalyticsKitConfig(

    @SerializedName("comscore.enabled") val comscoreEnabled: Boolean,
    @SerializedName("comscore.publisherId") val comscorePublisherId: String,
    @SerializedName("comscore.publisherSecret") val comscorePublisherSecret: String,
    @SerializedName("comscore.labels") val comscoreLabels: String,
    @SerializedName("comscore.debug") val comscoreDebug: Boolean,
    @SerializedName("comscore.appName") val comscoreAppName: String,
    @SerializedName("krux.siteId") val kruxSiteId: String,
    @SerializedName("krux.debug") val kruxDebug: Boolean,
    @SerializedName("nielsen.sfCode") val nielsenSFCode: String,
    @SerializedName("nielsen.appId") val nielsenAppId: String,
    @SerializedName("nielsen.enabled") val nielsenEnabled: Boolean,
    @SerializedName("nielsen.videoEnabled") val nielsenVideoEnabled: Boolean,
    @SerializedName("nielsen.debug") val nielsenDebug: Boolean,
    @SerializedName("tealium.account") val tealiumAccount: String,
    @SerializedName("tealium.profile") val tealiumProfile: String,
    @SerializedName("tealium.environment") val tealiumEnvironment: String,
    @SerializedName("tealium.debug") val tealiumDebugActive: Boolean,
    @SerializedName("area") val area: String,
    @SerializedName("aggregate") val aggregate: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("publisher") val publisher: String,
    @SerializedName("property") val property: String,
    @SerializedName("geolocationActive") val geoipActive: Boolean,
    @SerializedName("geolocationEndpoint") val geoipEndpoint: String

) {
    // This getter is computed on every access, so callers that need the config repeatedly should
    // keep the result instead of reading it again.
    val kitConfig: RTILabAnalyticsKitConfig
        get() {
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type that
            // erasure would otherwise drop, so Gson knows what to build.
            val type = object : TypeToken<Map<String, String>>() {

            }.type
            // comscoreLabels carries a JSON object encoded as a string, for example {"c1":"2"}
            // becomes a map with key c1 and value "2". Malformed JSON makes Gson throw here,
            // before any vendor config is built.
            val labels = Gson().fromJson<Map<String, String>>(comscoreLabels, type)
            val comscore = Comscore.Builder()
                .debug(comscoreDebug)
                .enabled(comscoreEnabled)
                .labels(labels)
                .publisherId(comscorePublisherId)
                .publisherSecret(comscorePublisherSecret)
                .appName(comscoreAppName)
                .build()
            val krux = Krux.Builder()
                .siteId(kruxSiteId)
                .debug(kruxDebug)
                .build()
            val nielsen = Nielsen.Builder()
                .appId(nielsenAppId)
                .debug(nielsenDebug)
                .enabled(nielsenEnabled)
                .sfCode(nielsenSFCode)
                .videoEnabled(nielsenVideoEnabled)
                .build()
            val tealium = Tealium.Builder()
                .account(tealiumAccount)
                .debug(tealiumDebugActive)
                .environment(tealiumEnvironment)
                .profile(tealiumProfile)
                .build()

            // Logs the Tealium settings under TAG each time the getter runs.
            Log.d(
                TAG,
                "Tealium account $tealiumAccount, debug $tealiumDebugActive, environment $tealiumEnvironment, profile $tealiumProfile"
            )
            // Assembles the final config from the four vendor configs plus the shared top-level
            // fields.
            return RTILabAnalyticsKitConfig.Builder()
                .aggregate(aggregate)
                .area(area)
                .comscore(comscore)
                .geolocationActive(geoipActive)
                .geolocationEndpoint(geoipEndpoint)
                .krux(krux)
                .nielsen(nielsen)
                .platform(platform)
                .property(property)
                .publisher(publisher)
                .tealium(tealium)
                .build()
        }
}
