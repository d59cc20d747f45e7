/*
 * Helpers over a list of daily schedules: pick a day by index, test whether a program is present,
 * and find the program airing now. Day indices run from Monday 0 to Sunday 6, both in
 * GIORNI_TO_IDX and in dayOfWeekFromMonday, so the two compare directly.
 */
package it.mediaset.radiomodule.api

import org.joda.time.DateTime

/**
 * Example: day 2 returns the first entry whose giorno is mercoledi.
 */
fun List<PalinsestoDelGiorno>.getPalinsestoByDay(day: Int): PalinsestoDelGiorno? {
    // A day whose name is not in GIORNI_TO_IDX, or is null, matches every day. The first such
    // entry can win over the real day.
    return find { (GIORNI_TO_IDX[it.giorno] ?: day) == day}
}

val GIORNI_TO_IDX by lazy { mapOf(
        "lunedi" to 0,
        "martedi" to 1,
        "mercoledi" to 2,
        "giovedi" to 3,
        "venerdi" to 4,
        "sabato" to 5,
        "domenica" to 6
) }

fun List<PalinsestoDelGiorno>.containProgram(id: String): Boolean {
    return any { it.containProgram(id) }
}

/**
 * Joda numbers Monday 1 to Sunday 7, so Monday gives (1+6)%7 = 0 and Sunday gives 13%7 = 6,
 * matching GIORNI_TO_IDX.
 */
fun DateTime.dayOfWeekFromMonday(): Int {
    return (dayOfWeek().get() + 6) % 7
}

fun List<PalinsestoDelGiorno>.currentProgram(): Programma? {
    // Returns null when no entry is for today, or when today's entry has no program list.
    val giorno = find { it.isToday() } ?: return null
    // Sorting first means the earliest-starting program wins when several are on now.
    return giorno.programmi?.sortedBy { it.beginTime }?.find { it.isNow() }
}
