/*
 * Holds one schedule entry whose fields may all be null, and builds start and end LocalTime values
 * from its hour and minute pairs. isNow and isAfter compare those times against the current local
 * time of day, which they read again on every call.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.LocalTime

data class Programma(
        val id_programma: String? = null,
        val image: MultiresImage? = null,
        val share: Share? = null,
        val programma_slug: String? = null,
        val nome_programma: String? = null,
        val linkprogramma: String? = null,
        val on_air: Boolean? = null,
        val info: String? = null,
        val conduttori: List<Conduttore>? = null,
        val hh_inizio: Int? = null,
        val mm_inizio: Int? = null,
        val hh_fine: Int? = null,
        val mm_fine: Int? = null,
        val hh: Int? = null
) : Serializable {

    // Missing or out-of-range hours (outside 0..23) fall back to 0
    private fun clampTo024(value: Int?): Int {
        val hour = value ?: 0
        return if (hour >= 0 && hour < 24) hour else 0
    }

    val beginTime: LocalTime
        get() = LocalTime(clampTo024(hh_inizio), mm_inizio ?: 0)

    val endTime: LocalTime
        get() = LocalTime(clampTo024(hh_fine), mm_fine ?: 0)

    fun isNow(): Boolean
        {

            val now = DateTime().toLocalTime()
            // An end of exactly 00:00 counts as open until midnight. For example, begin 22:00, end
            // 00:00 and now 23:30 gives true.
            val end = if (endTime.millisOfDay == 0) {
                true
            } else {
                endTime.isAfter(now)
            }
            return beginTime.isBefore(now) && end
        }

    /**
     * True only while today's start time is still later than the current time.
     */
    val isAfter: Boolean
        get() = beginTime.isAfter(DateTime().toLocalTime())
}
