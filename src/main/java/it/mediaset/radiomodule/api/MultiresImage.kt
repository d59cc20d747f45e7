package it.mediaset.radiomodule.api

import android.content.Context
import java.io.Serializable

/**
 * Image data class for multi-resolution images
 */
data class MultiresImage(
        val low: String? = null,
        val mid: String? = null,
        val high: String? = null) : Serializable {

    /**
     * get the high resolution image from this object, forced to https
     */
    fun get(context: Context?): String? {
        return high?.let { if (it.contains("https")) it else it.replace("http", "https") }
    }
}
