package it.mediaset.radiomodule.alarms

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver
import it.mediaset.radiomodule.application.RadioApplication

/**
 * Dopo il riavvio del dispositivo ripianifica le sveglie e il polling degli avvisi.
 */
class AlarmBootReceiver : WakefulBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as RadioApplication

        // Only ACTION_BOOT_COMPLETED is handled; any other action does nothing.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                // Set the alarm here.
                app.alarms.get().forEach { alarm ->
                    app.alarmSchedule(context, alarm)
                }
                app.alertPollSchedule(context)
            }
        }
    }
}
