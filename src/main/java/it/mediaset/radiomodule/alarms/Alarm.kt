package it.mediaset.radiomodule.alarms

import it.mediaset.radiomodule.api.Radio
import org.joda.time.LocalTime
import java.io.Serializable

/**
 * Collezione di informazioni per sveglia.
 * Questa classe rappresenta sia le sveglie che dei promemoria di programmi, a seconda del valore di [programmaId].
 */
data class Alarm(
        val aid : Int,
        var time: LocalTime,
        var enabledDays : Array<Boolean>,
        var isEnabled   : Boolean,
        var radio       : Radio?,
        var programmaId   : String? = null,
        var alarmTitle       : String? = null,
        var alarmSubtitle    : String? = null
) : Serializable {
    /**
     * The default time has its seconds zeroed, all seven days are off, the alarm is enabled and no
     * radio is set.
     */
    constructor(aid : Int) : this(aid, LocalTime.now().withSecondOfMinute(0),
            arrayOf(false, false, false, false, false, false, false), true, null)

    /**
     * A null or empty programmaId marks a wake-up alarm; any other value makes this a program
     * reminder.
     */
    fun isSveglia() : Boolean = programmaId.isNullOrEmpty()
    fun isProgramNotification() : Boolean= !isSveglia()
}
