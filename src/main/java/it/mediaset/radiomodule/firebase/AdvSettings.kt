/*
 * Gson fills these fields from a settings JSON object, and @SerializedName binds keys that contain
 * dots or differ from the property name, such as APS.appKey or interstitialLoadTimeout. Gson does
 * not enforce Kotlin non-null types, so missing keys leave null or zero values.
 */
package it.mediaset.radiomodule.firebase

import com.google.gson.annotations.SerializedName

data class AdvSettings (
    val criteoPublisherID: String,
    @SerializedName("APS.testMode") val APStestMode: Boolean,
    @SerializedName("APS.appKey") val APSappKey: String,
    @SerializedName("APS.interstitialUUID") val APSinterstitialUUID: String,
    @SerializedName("APS.rectangleUUID") val APSrectangleUUID: String,
    @SerializedName("APS.bannerUUID") val APSbannerUUID: String,
    @SerializedName("ADUnitsID") val AdUnitsID: Map<String,String>,
    @SerializedName("interstitialLoadTimeout") val interstitialTimeout: Long
)

const val HOME_ADUNIT_KEY = "dfp.adunit.home"
const val OTHER_ADUNIT_KEY = "dfp.adunit.other"
