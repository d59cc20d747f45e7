/*
 * Alarm receiver that hands its base class a title, a color and two icons.
 */
package it.mediaset.virginradio.alarms

import it.mediaset.radiomodule.alarms.AlarmTriggerReceiver
import it.mediaset.virginradio.R

class VirginAlarmTriggerReceiver : AlarmTriggerReceiver(
        "Virgin Radio",
        R.color.rouge,
        R.drawable.notif_icon,
        R.drawable.notif_icon
)
