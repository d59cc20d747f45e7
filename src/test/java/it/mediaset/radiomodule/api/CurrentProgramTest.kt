/*
 * Checks how the schedule extension picks the programme on air. The week holds only a Monday and a
 * Sunday, and each lookup freezes Joda's clock at a local date and time and then releases it. The
 * Monday slots are listed out of order, so the match must come from the hours and not from the
 * list order.
 */
package it.mediaset.radiomodule.api

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The programme on air at a given time: today's (Monday-first) schedule, the slot that holds the time. */
class CurrentProgramTest {
    /**
     * Every slot starts and ends on the hour; an end of 0 means midnight at the end of the day.
     */
    private fun slot(id: String, from: Int, to: Int) = Programma(id_programma = id, hh_inizio = from, mm_inizio = 0, hh_fine = to, mm_fine = 0)

    private val week = listOf(
            PalinsestoDelGiorno(giorno = "lunedi", programmi = listOf(slot("sera", 21, 0), slot("giorno", 6, 21), slot("notte", 0, 6))),
            PalinsestoDelGiorno(giorno = "domenica", programmi = listOf(slot("domenica", 0, 0))))

    private fun onAirAt(localTime: String): String? {
        // The string has no zone, so it is read in the default zone, which is the same one the
        // lookup uses to find today and the time of day.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse(localTime).millis)
        try {
            return week.currentProgram()?.id_programma
        } finally {
            // Restored in finally so a failed lookup does not leave the clock frozen for later
            // tests.
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun todaysSlotHoldingTheTime() {
        // 2024-01-01 was a Monday, 2024-01-07 a Sunday
        assertEquals("notte", onAirAt("2024-01-01T00:30"))
        // Thirty seconds after 06:00 falls in the slot that starts at 6, not the one that ends at
        // 6, so a slot's start is inclusive and its end exclusive.
        assertEquals("giorno", onAirAt("2024-01-01T06:00:30"))
        assertEquals("sera", onAirAt("2024-01-01T23:59")) // an end of 00:00 is midnight
        // A 0 to 0 slot covers the whole day.
        assertEquals("domenica", onAirAt("2024-01-07T12:00"))
        // The lookup does not fall back to another day's schedule.
        assertNull(onAirAt("2024-01-02T12:00")) // no schedule for Tuesday
    }
}
