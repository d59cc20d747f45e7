/*
 * Handles two kinds of broadcast: one carrying an alarm id starts the alarm's radio, and any other
 * checks whether the on-air program has changed and, if the new program is in the alert set, posts
 * a notification. Alarm playback is asynchronous: play stores a MediaBrowserCompat in a field and
 * connects it, and the inner callback later reads that field to build a controller and request the
 * stream. The poll branch keeps app.previousProgramId between broadcasts to detect program
 * changes. Both branches end by calling app.alertPoll.
 */
package it.mediaset.radiomodule.alarms

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.text.TextUtils
import android.util.Log
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.legacy.content.WakefulBroadcastReceiver
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.currentProgram
import it.mediaset.radiomodule.application.RadioApplication
import org.joda.time.DateTime

/**
 * Gestore centrale delle sveglie.
 */
open class AlarmTriggerReceiver(val radioName : String,
                                @ColorRes val colorRes       : Int,
                                @DrawableRes val smallIconRes: Int,
                                @DrawableRes val bigIconRes  : Int) : WakefulBroadcastReceiver() {

    val TAG = "AlarmTriggerReceiver"
    /**
     * Written by play and read by the connection callback; each play replaces it.
     */
    private var mediaBrowser : MediaBrowserCompat? = null

    /**
     * Gestisce sia le sveglie (con EXTRA_ALARM_ID) sia il controllo periodico degli avvisi sui programmi.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as RadioApplication
        // A missing extra yields -1, which selects the alert-poll branch.
        val aid = intent.getIntExtra(RadioApplication.EXTRA_ALARM_ID, -1)
        if (aid != -1) {
            val alarm = app.alarms.get().find{ it.aid == aid }
            val now = DateTime.now()
            // Joda dayOfWeek runs from 1 (Monday) to 7 (Sunday), so (d + 6) % 7 makes Monday index
            // 0; for Sunday, (7 + 6) % 7 = 6. An unknown id or a disabled alarm plays nothing.
            if ((alarm != null) && (alarm.isEnabled) && (alarm.enabledDays[(now.dayOfWeek + 6) % 7])) {
                Log.d(TAG, "SVEGLIAAAAAAAA")
                play(app, alarm.radio)
            }
        }
        else {
            Log.d(TAG, "Alert scheduler prev ${app.previousProgramId}")
            Log.d(TAG, "Alert scheduler alerts ${app.alertForPrograms.get()}")
            if (app.cachedPalinsesto.isSet()) {
                val palinsesto = app.cachedPalinsesto.get()
                val currentProgramma = palinsesto.currentProgram()
                Log.d(TAG, "Alert scheduler current $currentProgramma")
                if (currentProgramma != null) {
                    // Alerts fire only on a change of program. The first poll, with no stored id,
                    // only records the current program. A program that is still running on the
                    // next poll does not alert again.
                    if ((!(app.previousProgramId.isNullOrEmpty())) &&
                            (! TextUtils.equals(currentProgramma.id_programma, app.previousProgramId))) {
                        val alerts = app.alertForPrograms.get()
                        if (alerts.ids.contains(currentProgramma.id_programma)) {
                            Log.d(TAG, "Alert scheduler FIRE!!!")
                            val mNotificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On Android O and later a notification needs a channel. Creating
                                // a channel whose id already exists does not add a second one.
                                val channel = NotificationChannel("channel_alerts", "Avvio programmi", NotificationManager.IMPORTANCE_HIGH)

                                mNotificationManager!!.createNotificationChannel(channel)
                            }

                            val notification = NotificationCompat.Builder(app, "channel_alerts")
                                    .setContentTitle(radioName)
                                    .setContentText("Sta per cominciare " + currentProgramma.nome_programma)
                                    .setLargeIcon(BitmapFactory.decodeResource(app.resources, bigIconRes))
                                    .setSmallIcon(smallIconRes)
                                    .setColor(app.resources.getColor(colorRes))
                                    .setContentIntent(app.pendingIntentForMainActivity(context))
                                    .build()
                            // Auto-cancel removes the notification once the user taps it.
                            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

                            // The fixed id 2 means a new alert replaces one still showing.
                            mNotificationManager!!.notify(2, notification)
                        }
                    }
                    // Stored whether or not an alert fired, so the next poll compares against this
                    // program. A null current program leaves the stored id unchanged.
                    app.previousProgramId = currentProgramma.id_programma
                }
            }
        }

        // Runs after both branches, for alarm and poll broadcasts alike.
        app.alertPoll(app)
    }

    /**
     * Viene chiamato [MediaBrowserCompat.connect], attraverso [MediaBrowserConnectionCallback] che viene notificato di connessione effettuata
     */
    private fun play(app: RadioApplication, radio: Radio?) {

        Log.d(TAG, "play $radio")
        app.manageRadio(radio)

        this.mediaBrowser = MediaBrowserCompat(
                app,
                app.componentName(),
                MediaBrowserConnectionCallback(app, radio),
                null)

        // Nothing plays yet; playback is requested in onConnected.
        this.mediaBrowser?.connect()
    }

    /**
     * Ricevo la connessione al servizio multimediale
     * e invio il musicId per lanciare la traccia.
     */
    private inner class MediaBrowserConnectionCallback(private val context: Context, val radio: Radio?)
        : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            Log.d(TAG, "onConnected")

            // Reads the receiver's current field, so the token comes from the most recently
            // created browser.
            this@AlarmTriggerReceiver.mediaBrowser?.let { mediaBrowser ->

                val mediaController = MediaControllerCompat(
                        context,
                        mediaBrowser.sessionToken)

                Log.d(TAG, "playFromMediaId")
                // A null radio or musicId leaves the connection open without starting playback.
                radio?.musicId?.let {  musicId ->
                    mediaController.transportControls.playFromMediaId(musicId.toString(), null)
                }
            }
        }
    }
}
