/*
 * Serializable set of per-platform streaming strings, each nullable and defaulting to null.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Streaming(
    val BB: String? = null,
    val iOS: String? = null,
    val windows: String? = null,
    val Android: String? = null
) : Serializable {
    /**
     * JvmName is needed because this getter would otherwise clash with the getAndroid getter
     * generated for Android.
     */
    @get:JvmName("androidValue") val android: String? get() = Android
}
