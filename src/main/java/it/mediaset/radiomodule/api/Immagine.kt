/*
 * Holds one optional string per platform, all null by default.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Immagine(
    val BB: String? = null,
    val Android: String? = null,
    val iOS: String? = null,
    val windows: String? = null,
    val smartTv: String? = null
) : Serializable {
    /**
     * Android and android would both compile to getAndroid, so this getter is renamed.
     */
    @get:JvmName("androidValue") val android: String? get() = Android
}
